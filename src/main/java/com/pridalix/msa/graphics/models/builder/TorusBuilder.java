/*
 * Builds torus meshes as two halves, upper and lower, each supplying positions and normals. Both
 * halves go into one CompositeLodMesh whose levels come from a DistanceLodComputer fixed at index
 * 5. Only the mesh from getGoodieMesh is cached and released by reinit; it has radii 0.06 and 0.1
 * and no texture. Each getMesh call builds a new mesh that reinit does not release. getColorShader
 * creates a triangle-strip setup on each call, and that setup sets u_color.
 */
package com.pridalix.msa.graphics.models.builder;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.pridalix.msa.graphics.models.lod.CompositeLodMesh;
import com.pridalix.msa.graphics.models.lod.DistanceLodComputer;
import com.pridalix.msa.graphics.models.lod.LodComputer;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.graphics.models.triangulation.TorusHalfComputer;
import com.pridalix.msa.graphics.models.triangulation.Triangulation;

public class TorusBuilder {

    private static TorusBuilder instance = null;
    private Triangulation tri;
    private LodComputer lod;
    private CompositeLodMesh goodie;

    public TorusBuilder() {

        tri = new Triangulation();
        lod = new DistanceLodComputer()
                .setFixedIndex(5);// construct mesh at that lod
    }

    public static TorusBuilder getInstance() {
        if (instance == null) {
            instance = new TorusBuilder();
        }

        return instance;
    }

    public void reinit() {

        if (goodie != null) {
        goodie.dispose();}
        goodie = null;
    }

    public CompositeLodMesh getGoodieMesh() {

        if (goodie == null) {
            goodie = getMesh(0.06f, 0.1f, false);
        }
        return goodie;
    }

    public CompositeLodMesh getMesh(float innerRadius, float outerRadius, boolean texture) {

        // init
        CompositeLodMesh re = new CompositeLodMesh(lod.getAvailableLods());

        // The upper half is built first. The second argument to createMesh is true only for the
        // lower half.
        for (boolean upper : new boolean[]{true, false}) {

            // create mesh for half torus
            TorusHalfComputer tc = new TorusHalfComputer(innerRadius, outerRadius, upper);

            // The shared Triangulation is reconfigured for each half. Its texture computer is
            // cleared when no texture is requested.
            tri.setPositionComputer(tc)
                    .setNormalComputer(tc);

            tri.setTextureCoordinatesComputer(texture ? tc : null);

            tri.createMesh(re, !upper);
        }

        return re;
    }

    public ShaderSetup getColorShader(final Color col) {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/pn_fragmentlighting",
                GL20.GL_TRIANGLE_STRIP);
        shader.getModifiers().add(new DefaultShaderSetup.ShaderModifierAdapter() {

            @Override
            public void modify(ShaderProgram shader) {
                shader.setUniformf("u_color", col);
            }
        });

        return shader;
    }

    public LodComputer getLod() {
        return lod;
    }
}
