/*
 * Builds position-only static meshes along the path given by Utils.tunnelToCartesian, where
 * tunnel.x runs from 0 to 1. create makes a surface of segments + 1 rings, each with divisions
 * vertices, joined by strip-ordered indices. createLine makes segments + 1 points with tunnel y
 * and z left at 0. Neither method sets a primitive type, so the drawing code chooses it.
 */
package com.pridalix.msa.graphics.models.builder;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.utils.DynamicFloatArray;
import com.pridalix.msa.utils.DynamicShortArray;
import com.pridalix.msa.utils.Utils;

public class TunnelBuilder {

    private static TunnelBuilder instance = null;

    private TunnelBuilder() {

    }

    public static TunnelBuilder getInstance() {
        if (instance == null) {
            instance = new TunnelBuilder();
        }

        return instance;
    }

    public Mesh create(int divisions, int segments) {

        // twoPi is a full turn, so angles stop short of 2π and a ring never repeats its first
        // vertex.
        final float twoPi = 2 * (float) Math.PI;
        Mesh re;
        DynamicFloatArray vert = new DynamicFloatArray();
        DynamicShortArray ind = new DynamicShortArray();
        Vector3 tunnel = new Vector3();
        Vector3 cart = new Vector3();
        int s, i;
        // segments must be positive. Each ring advances tunnel.x by 1/segments; for example, 4
        // segments give x = 0, 0.25, 0.5, 0.75, 1.
        float slen = 1.0f / segments;

        // compute vertices
        tunnel.y = 1.0f;

        for (s = 0; s <= segments; s++) {

            tunnel.x = s * slen;

            for (i = 0; i < divisions; i++) {

                tunnel.z = i * twoPi / divisions;
                Utils.tunnelToCartesian(tunnel, cart);

                vert.add(cart.x);
                vert.add(cart.y);
                vert.add(cart.z);
            }
        }

        // compute indices
        for (s = segments - 1; s >= 0; s--) {
            // Each segment pairs ring s+1 with ring s, starting at vertex 0 and walking back to
            // vertex 0 to close the ring. Segments are handled from last to first. For example, 4
            // divisions and 1 segment give 4, 0, 7, 3, 6, 2, 5, 1, 4, 0. Indices are shorts, so
            // (segments+1)·divisions must stay within short range.
            ind.add((short) (divisions * (s + 1)));
            ind.add((short) (s * divisions));
            for (i = divisions - 1; i >= 0; i--) {
                ind.add((short) (divisions * (s + 1) + i));
                ind.add((short) (s * divisions + i));
            }
        }

        // construct mesh
        re = new Mesh(true, vert.size(), ind.size(), VertexAttribute.Position());
        re.setVertices(vert.toArray());
        re.setIndices(ind.toArray());

        return re;
    }

    public Mesh createLine(int segments) {

        Mesh re;
        DynamicFloatArray vert = new DynamicFloatArray();
        DynamicShortArray ind = new DynamicShortArray();

        Vector3 tunnel = new Vector3();
        Vector3 cart = new Vector3();
        int s;
        float slen = 1.0f / segments;

        // compute vertices
        for (s = 0; s <= segments; s++) {

            tunnel.x = s * slen;

            Utils.tunnelToCartesian(tunnel, cart);

            vert.add(cart.x);
            vert.add(cart.y);
            vert.add(cart.z);
        }

        // compute indices
        for (s = segments; s >= 0; s--) {
            // Indices run from the last point back to the first. For example, 2 segments give
            // points at x = 0, 0.5, 1 and indices 2, 1, 0.
            ind.add((short) s);
        }

        // construct mesh
        re = new Mesh(true, vert.size(), ind.size(), VertexAttribute.Position());
        re.setVertices(vert.toArray());
        re.setIndices(ind.toArray());

        return re;
    }
}
