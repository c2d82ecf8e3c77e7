/*
 * Draws a CompositeLodMesh as a world object and chooses its detail level on every frame. render
 * asks the ShaderSetup for a program bound to the object's world transform and lets subclasses
 * adjust it through modifyShader. It then gets a level from the LodComputer, passes it through
 * modifyLod, draws that level with the setup's primitive type and ends the program. The two
 * ownership flags decide what dispose releases, and update does nothing.
 */
package com.pridalix.msa.graphics.models;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.pridalix.msa.core.BoundingRadiusProvider;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Renderable;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.core.WorldObject;
import com.pridalix.msa.core.WorldObjectAdapter;
import com.pridalix.msa.graphics.models.lod.CompositeLodMesh;
import com.pridalix.msa.graphics.models.lod.LodComputer;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;

/**
 * a mesh with levels of detail
 */
public class LodMeshObject extends WorldObjectAdapter implements WorldObject, Updatable, Renderable, BoundingRadiusProvider {

    public CompositeLodMesh mesh;
    public LodComputer lodComputer;
    public ShaderSetup shader;
    /**
     * When a flag is false, dispose leaves that mesh or shader alone. This lets a mesh cached and
     * shared by a builder be passed in without being released here.
     */
    private boolean ownsMesh;
    private boolean ownsShader;

    public LodMeshObject(ShaderSetup shader, CompositeLodMesh mesh, LodComputer lodComputer, boolean ownsMesh, boolean ownsShader) {
        super();

        this.mesh = mesh;
        this.lodComputer = lodComputer;
        this.shader = shader;

        this.ownsMesh = ownsMesh;
        this.ownsShader = ownsShader;
    }

    @Override
    public void dispose() {

        if (ownsShader)
            shader.dispose();

        if (ownsMesh)
            mesh.dispose();

    }

    @Override
    public void update(GameContext context) {

    }

    @Override
    public int render(GameContext context) {

        ShaderProgram sh = shader.setup(context, getWorldTransform());
        modifyShader(sh);

        // compute lod
        int lod = modifyLod(lodComputer.computeLod(context, this));

        // The mesh's render result is returned unchanged. end() is called only after drawing, so
        // the program stays in use through modifyShader and the draw.
        int re = mesh.render(sh, shader.getPrimitiveType(), lod);
        sh.end();

        return re;
    }

    /**
     * modify or overwrite the computed lod
     *
     * @param computedLod
     * @return the lod to render with
     */
    public int modifyLod(int computedLod) {
        return computedLod;
    }

    /**
     * modify a shader before rendering
     *
     * @param sh
     */
    public void modifyShader(ShaderProgram sh) {

    }

    /**
     * @return float
     */
    @Override
    public float getBoundingRadius() {
        // Scales the mesh radius by the largest axis scale. For example, a mesh radius of 1 with
        // scale (2, 1, 3) gives 3.
        return mesh.getRadius() * Math.max(Math.max(scale.x, scale.y), scale.z);
    }
}
