/*
 * Builds a square of side 2 in the plane x = 0, centred on the origin. It also builds a shader
 * that draws the square textured with textures/finish.png in white. The four vertices are ordered
 * so that indices 0 to 3, drawn as a triangle strip, form two triangles covering the square.
 * Texture u runs 0 to 1 across z, and v runs 0 to 1 down y.
 */
package com.pridalix.msa.graphics.models.builder;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.utils.DynamicFloatArray;

public class FinishBuilder {

    private static FinishBuilder instance = null;

    private FinishBuilder() {

    }

    public static FinishBuilder getInstance() {
        if (instance == null) {
            instance = new FinishBuilder();
        }

        return instance;
    }

    public Mesh getMesh() {

        Mesh re;
        DynamicFloatArray vert = new DynamicFloatArray();
        short[] indices;

        // vertices with texture coordinates
        vert.add(0.0f);
        // Each vertex is five floats: x, y, z, u, v. Here x stays 0 for every vertex.
        vert.add(1.0f);
        vert.add(-1.0f);
        vert.add(0.0f);
        vert.add(0.0f);

        vert.add(0.0f);
        vert.add(-1.0f);
        vert.add(-1.0f);
        vert.add(0.0f);
        vert.add(1.0f);

        vert.add(0.0f);
        vert.add(1.0f);
        vert.add(1.0f);
        vert.add(1.0f);
        vert.add(0.0f);

        vert.add(0.0f);
        vert.add(-1.0f);
        vert.add(1.0f);
        vert.add(1.0f);
        vert.add(1.0f);

        // indices
        indices = new short[4];
        // indices[0] keeps its default of 0, so the strip is 0, 1, 2, 3. This gives triangles (0,
        // 1, 2) and (1, 2, 3).
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 3;

        re = new Mesh(true, vert.size(), indices.length, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        re.setVertices(vert.toArray());
        re.setIndices(indices);

        return re;
    }

    public ShaderSetup getTextureShader() {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/texture", GL20.GL_TRIANGLE_STRIP);

        // A new Texture is loaded on each call.
        Texture tex = new Texture(Gdx.files.internal("textures/finish.png"));
        shader.getModifiers().add(new DefaultShaderSetup.TextureShaderModifier(tex));
        shader.getModifiers().add(new DefaultShaderSetup.ColorShaderModifier(Color.WHITE));

        return shader;
    }
}
