/*
 * Builds and caches a unit sphere as a CompositeLodMesh, one copy with texture coordinates and one
 * without. It triangulates eight octants into one mesh whose levels come from a
 * DistanceLodComputer. A single Triangulation is reused for every octant and reconfigured before
 * each one. reinit disposes both cached meshes and clears them, so the next getMesh rebuilds them.
 * getColorShader makes a new triangle-strip setup on each call, and that setup sets u_color.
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
import com.pridalix.msa.graphics.models.triangulation.SphereOctantComputer;
import com.pridalix.msa.graphics.models.triangulation.Triangulation;

public class SphereBuilder {

    private static SphereBuilder instance = null;
    private Triangulation tri;
    private LodComputer lod;
    private CompositeLodMesh p_mesh, pt_mesh;
    private SphereOctantComputer[] octants;

    private SphereBuilder() {

        tri = new Triangulation();
        lod = new DistanceLodComputer();
        p_mesh = pt_mesh = null;
        octants = new SphereOctantComputer[8]; // octants
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i set the three flags, so the eight values cover every
            // combination of them. For example, i = 5 gives (true, false, true).
            octants[i] = new SphereOctantComputer(1.0f, (i & 1) == 1, (i & 2) == 2, (i & 4) == 4);
        }
    }

    public static SphereBuilder getInstance() {
        if (instance == null) {
            instance = new SphereBuilder();
        }

        return instance;
    }

    public void reinit() {

        if (p_mesh != null) {p_mesh.dispose();}
        if (pt_mesh != null) {pt_mesh.dispose();}
        p_mesh = pt_mesh = null;
    }

    public CompositeLodMesh getMesh(boolean texture) {

        CompositeLodMesh re;

        if (!texture) {
            if (p_mesh == null) {
                p_mesh = createMesh(false);
            }
            re = p_mesh;
        } else {
            if (pt_mesh == null) {
                pt_mesh = createMesh(true);
            }
            re = pt_mesh;
        }

        return re;
    }

    private CompositeLodMesh createMesh(boolean texture) {

        // init
        CompositeLodMesh re = new CompositeLodMesh(lod.getAvailableLods());

        for (int i = 0; i < 8; i++) {
            // All three computers are set again for each octant, so nothing from the previous
            // octant or call carries over. No normals are produced.
            tri.setPositionComputer(octants[i]);
            tri.setNormalComputer(null);
            tri.setTextureCoordinatesComputer((texture) ? octants[i] : null);
            tri.createMesh(re);
        }

        return re;
    }

    public ShaderSetup getColorShader(final Color col) {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/p_sphere_fragmentlighting",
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
