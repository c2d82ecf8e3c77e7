/*
 * Builds a thin closed box and a textured shader for it. The box spans ±b in x, ±w in y and ±h in
 * z. Its eight vertices carry texture coordinates that map the top face to v 0 to 0.5 and the
 * bottom face to v 0.5 to 1. The mesh is drawn as twelve triangles, two per face, with
 * GL_TRIANGLES. Each getMesh call builds a new static Mesh.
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

public class EnvelopeBuilder {

    /**
     * These are the half extents of the box, giving a model of 0.2 by 0.01 by 0.4.
     */
    public static final float b = 0.1f;
    public static final float h = 0.2f;
    public static final float w = 0.005f;
    private static EnvelopeBuilder instance = null;

    private EnvelopeBuilder() {

    }

    public static EnvelopeBuilder getInstance() {
        if (instance == null) {
            instance = new EnvelopeBuilder();
        }

        return instance;
    }

    public Mesh getMesh() {

        Mesh re;
        DynamicFloatArray vert = new DynamicFloatArray();
        short[] indices;

        // vertices with texture coordinates
        vert.add(b);
        // Each vertex is five floats: x, y, z, u, v. The first four vertices (indices 0 to 3) sit
        // at y = +w, in the order (+b,-h), (-b,-h), (+b,+h), (-b,+h).
        vert.add(w);
        vert.add(-h);
        vert.add(0.0f);
        vert.add(0.0f);

        vert.add(-b);
        vert.add(w);
        vert.add(-h);
        vert.add(0.0f);
        vert.add(0.5f);

        vert.add(b);
        vert.add(w);
        vert.add(h);
        vert.add(1.0f);
        vert.add(0.0f);

        vert.add(-b);
        vert.add(w);
        vert.add(h);
        vert.add(1.0f);
        vert.add(0.5f);

        // bottom
        vert.add(b);
        vert.add(-w);
        vert.add(-h);
        vert.add(0.0f);
        vert.add(0.5f);

        vert.add(-b);
        vert.add(-w);
        vert.add(-h);
        vert.add(0.0f);
        vert.add(1.0f);

        vert.add(b);
        vert.add(-w);
        vert.add(h);
        vert.add(1.0f);
        vert.add(0.5f);

        vert.add(-b);
        vert.add(-w);
        vert.add(h);
        vert.add(1.0f);
        vert.add(1.0f);

        // indices
        indices = new short[12 * 3];
        // Entries that are never assigned (0, 20, 21, 25, 28) keep Java's default of 0 and so
        // refer to vertex 0. The z = -h and x = +b faces use that vertex.
        indices[1] = 1;
        indices[2] = 2;
        indices[3] = 2;
        indices[4] = 1;
        indices[5] = 3;

        indices[6] = 2;
        indices[7] = 3;
        indices[8] = 6;
        indices[9] = 6;
        indices[10] = 3;
        indices[11] = 7;

        indices[12] = 6;
        indices[13] = 7;
        indices[14] = 4;
        indices[15] = 4;
        indices[16] = 7;
        indices[17] = 5;

        indices[18] = 4;
        indices[19] = 5;
        indices[22] = 5;
        indices[23] = 1;
        indices[24] = 4;

        indices[26] = 6;
        indices[27] = 6;
        indices[29] = 2;

        indices[30] = 1;
        indices[31] = 5;
        indices[32] = 3;
        indices[33] = 3;
        indices[34] = 5;
        indices[35] = 7;

        // The two attributes match the five-float layout above, and true makes the mesh static.
        re = new Mesh(true, vert.size(), indices.length, VertexAttribute.Position(), VertexAttribute.TexCoords(0));
        re.setVertices(vert.toArray());
        re.setIndices(indices);

        return re;
    }

    public ShaderSetup getTextureShader() {
        return getTextureShader(Color.WHITE);
    }

    public ShaderSetup getTextureShader(Color color) {

        DefaultShaderSetup shader = new DefaultShaderSetup("shaders/texture", GL20.GL_TRIANGLES);

        // Each call loads a new Texture from textures/envelope.png. The colour modifier is added
        // after the texture modifier.
        shader.getModifiers().add(new DefaultShaderSetup.TextureShaderModifier(new Texture(Gdx.files.internal(
                "textures/envelope.png"))));
        shader.getModifiers().add(new DefaultShaderSetup.ColorShaderModifier(color));

        return shader;
    }
}
