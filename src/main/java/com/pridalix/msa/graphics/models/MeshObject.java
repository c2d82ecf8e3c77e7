/*
 * Draws a single libGDX Mesh as a world object through a ShaderSetup. It follows the same steps as
 * the level-of-detail variant but makes no level choice. The bounding radius is measured once in
 * the constructor and is scaled by the largest axis scale on each query. The ownership flags
 * decide whether dispose releases the shader and the mesh.
 */
package com.pridalix.msa.graphics.models;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.BoundingRadiusProvider;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Renderable;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.core.WorldObject;
import com.pridalix.msa.core.WorldObjectAdapter;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;

public class MeshObject extends WorldObjectAdapter implements WorldObject, Renderable, Updatable, BoundingRadiusProvider {

    protected Mesh mesh;
    protected ShaderSetup shader;
    private float radius;
    private boolean ownsMesh;
    private boolean ownsShader;

    public MeshObject(ShaderSetup shader, Mesh mesh, boolean ownsMesh, boolean ownsShader) {
        super();

        this.mesh = mesh;
        this.shader = shader;
        // calculateRadius measures from the origin, which is passed in as a fresh zero vector, and
        // a null mesh gives radius 0. The value is not recomputed if the protected mesh field is
        // replaced later.
        this.radius = (mesh == null) ? 0 : mesh.calculateRadius(new Vector3());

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

        mesh.render(sh, shader.getPrimitiveType());
        sh.end();

        // Reports the index count minus two, which is the triangle count for strip or fan
        // primitives. For example, a four-index strip gives 2.
        return mesh.getNumIndices() - 2;
    }

    /**
     * modify or overwrite the computed lod
     *
     * @param computedLod
     * @return the lod to render with
     */
    protected int modifyLod(int computedLod) {
        return computedLod;
    }

    /**
     * modify a shader before rendering
     *
     * @param sh
     */
    protected void modifyShader(ShaderProgram sh) {

    }

    /**
     * @return float
     */
    @Override
    public float getBoundingRadius() {
        return radius * Math.max(Math.max(scale.x, scale.y), scale.z);
    }
}
