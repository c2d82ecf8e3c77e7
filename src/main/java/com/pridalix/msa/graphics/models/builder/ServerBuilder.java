/*
 * Builds a square of side 2 in the plane z = 0, centred on the origin, drawn as a four-index
 * triangle strip. It also builds a shader setup that uses shaders/server with textures/01.png. The
 * texture coordinates put u = 0 at x = -1 and v = 0 at y = 1.
 */
package com.pridalix.msa.graphics.models.builder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.utils.DynamicFloatArray;

public class ServerBuilder {

    private static ServerBuilder instance = null;

    private ServerBuilder() {

    }

    public static ServerBuilder getInstance() {
        if (instance == null) {
            instance = new ServerBuilder();
        }

        return instance;
    }

    public Mesh getMesh() {

        Mesh re;
        DynamicFloatArray vert = new DynamicFloatArray();
        short[] indices;

        // vertices with texture coordinates
        vert.add(-1.0f);
        vert.add(1.0f);
        vert.add(0.0f);
        vert.add(0.0f);
        vert.add(0.0f);

        vert.add(-1.0f);
        vert.add(-1.0f);
        vert.add(0.0f);
        vert.add(0.0f);
        vert.add(1.0f);

        vert.add(1.0f);
        vert.add(1.0f);
        vert.add(0.0f);
        vert.add(1.0f);
        vert.add(0.0f);

        vert.add(1.0f);
        vert.add(-1.0f);
        vert.add(0.0f);
        vert.add(1.0f);
        vert.add(1.0f);

        // indices
        indices = new short[4];
        // indices[0] is left at 0, so the strip runs 0 to 3 over the vertices (-1,1), (-1,-1),
        // (1,1), (1,-1).
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 3;

        re = new Mesh(true, vert.size(), indices.length, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        re.setVertices(vert.toArray());
        re.setIndices(indices);

        return re;
    }

    public ShaderSetup getMatrixShader() {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/server", GL20.GL_TRIANGLE_STRIP);

        Texture tex = new Texture(Gdx.files.internal("textures/01.png"));
        // Repeat wrapping makes coordinates outside 0 to 1 tile the image instead of clamping at
        // its edge. Each call loads a new Texture.
        tex.setWrap(Texture.TextureWrap.Repeat, Texture.TextureWrap.Repeat);
        shader.getModifiers().add(new DefaultShaderSetup.TextureShaderModifier(tex));

        return shader;
    }
}
