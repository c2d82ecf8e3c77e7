/*
 * Builds and caches a unit cone as a CompositeLodMesh, one copy with texture coordinates and one
 * without, with one index list per level of the DistanceLodComputer. The apex sits at y = 1 and
 * the rim lies on the unit circle at y = 0. The rim has enough vertices for the finest level, and
 * coarser levels skip rim vertices. The cached meshes stay until reinit disposes them, after which
 * getMesh builds them again. getColorShader makes a new triangle-fan setup on each call, and that
 * setup sets u_color.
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

public class ConeBuilder {

    private static ConeBuilder instance = null;

    private LodComputer lod;
    private CompositeLodMesh meshNotex, meshTex;

    public ConeBuilder() {

        lod = new DistanceLodComputer()
                .setFixedIndex(0);
        meshNotex = meshTex = null;
    }

    public static ConeBuilder getInstance() {
        if (instance == null) {
            instance = new ConeBuilder();
        }

        return instance;
    }

    public void reinit() {

        if (meshNotex != null) meshNotex.dispose();
        if (meshTex != null) meshTex.dispose();
        meshNotex = meshTex = null;
    }

    public CompositeLodMesh getMesh(boolean texture) {

        if ((texture && meshTex == null) || (!texture && meshNotex == null)) {

            int[] lods;
            int i, v, add;
            double verts;
            CompositeLodMesh mesh = new CompositeLodMesh(lod.getAvailableLods());

            if (texture) {
                // The mesh is cached before it is filled, but it is complete by the time getMesh
                // returns.
                meshTex = mesh;
            } else {
                meshNotex = mesh;
            }

            // vertex list
            mesh.addVertex(0.0f, 1.0f, 0.0f);
            if (texture) mesh.addTextureCoordinates(0.0f, 0.5f);

            lods = lod.getAvailableLods();
            // The rim vertex count is 3·2^(last level). For example, a last level of 2 gives 12
            // rim vertices at indices 1 to 12, after the apex at index 0.
            verts = 3 * Math.pow(2, lods[lods.length - 1]);

            for (i = 0; i < verts; i++) {
                // vertex
                mesh.addVertex((float) Math.cos((i / verts) * Math.PI * 2),
                               0.0f,
                               (float) Math.sin((i / verts) * Math.PI * 2));

                // texture coordinates
                if (texture) {mesh.addTextureCoordinates(1.0f, (float) (i / (verts - 1.0)));}
            }

            // indices
            add = (int) (verts / 3); // step that gives a base with 3 corners at the lowest lod
            for (i = 0; i < lods.length; i++) {
                // triangle draw (vertices)
                // first fan
                mesh.addIndex((short) 0, i);
                // With 12 rim vertices, the first level steps by 4. It emits the apex 0, then rim
                // vertices 1, 5 and 9, then 1 again to close the fan.
                for (v = 1; v < 1 + verts; v += add) mesh.addIndex((short) v, i);
                mesh.addIndex((short) 1, i);
                // base
                v -= add;
                // The base walks the same rim vertices backwards in the same list, for example 9,
                // 5, 1. Each later level halves the step, so 4 becomes 2 and then 1.
                for (; v > 0; v -= add) {
                    mesh.addIndex((short) v, i);
                }

                // next iteration parameter
                add /= 2;
            }
        }

        return ((texture) ? meshTex : meshNotex);
    }

    public ShaderSetup getColorShader(final Color col) {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/p_sphere_fragmentlighting",
                GL20.GL_TRIANGLE_FAN);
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
