package com.pridalix.msa.graphics.textures;

import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.Pixmap.Format;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureWrap;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.graphics.camera.OrthographicCamera;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;

/**A Builder for creating a texture from a frame buffer.<br>
 * The given shader setup is rendered onto a full-screen quad in an offscreen frame buffer,
 * and the color buffer of that frame buffer is returned as the texture.
 */
public class TextureFromFrameBufferBuilder {
	/**
	 * Width and height both use this value, so the generated texture is always square.
	 */
	private int size = 1024;
	private Format format = Format.RGBA8888;
	private TextureWrap wrap = TextureWrap.Repeat;
	
	public TextureFromFrameBufferBuilder() {}
	
	/**Sets the size of the texture to generate in pixels.
	 */
	public TextureFromFrameBufferBuilder setSize(int size) { 
		this.size = size; 
		return this; 
	}
	
	/**Sets the {@link Format} of the texture to generate
	 */
	public TextureFromFrameBufferBuilder setFormat(Format format) { 
		this.format = format; 
		return this; 
	}
	
	/**Sets the {@link TextureWrap} of the texture to generate
	 */
	public TextureFromFrameBufferBuilder setWrap(TextureWrap wrap) {
		this.wrap = wrap;
		return this;
	}
	
	/**Generates a texture from the specified shader of the set size already set using {@link #setSize}
	 */
	public Texture generateFromShader(ShaderSetup shader) {
		//Create a square screen in the middle of the camera viewport
		Mesh mesh = new Mesh(true, 4, 4, VertexAttribute.Position());
		// The quad spans -1..1 in x and y at z = 0; the order top-left, bottom-left, top-right,
		// bottom-right covers the square when drawn as a triangle strip.
		mesh.setVertices(new float[] { -1, 1, 0, -1, -1, 0, 1, 1, 0, 1, -1, 0 });
		mesh.setIndices(new short[] { 0, 1, 2, 3 });
		
		// A 2 by 2 viewport matches the quad's -1..1 extent, so the quad fills the whole frame
		// buffer.
		OrthographicCamera cam = new OrthographicCamera(2, 2);
		cam.manipulate().position.set(0, 0, 1);
		cam.manipulate().direction.set(0, 0, -1);
		cam.manipulate().up.set(0, 1, 0);
		
		//create context and override camera
		GameContext context = new GameContext(null, null, null, null, null);
		context.setCamera(cam);
		
		//set frame buffer
		FrameBuffer frameBuffer = new FrameBufferHack(format, size, size, false);
		frameBuffer.begin();
		// The identity model matrix leaves the quad at -1..1.
		ShaderProgram p = shader.setup(context, new Matrix4());
		mesh.render(p, shader.getPrimitiveType());
		p.end();
		//end
		frameBuffer.end();
		
		mesh.dispose();
		
		// Fetch the texture before disposing the frame buffer. That disposal leaves the texture
		// alone (see FrameBufferHack), so the caller's later dispose releases it.
		Texture tex = frameBuffer.getColorBufferTexture();
		frameBuffer.dispose();
		
		// This replaces the ClampToEdge wrap set in createTexture.
		tex.setWrap(wrap, wrap);
		
		return tex;
		
	}
	
	private static class FrameBufferHack extends FrameBuffer {
		public FrameBufferHack(Format format, int width, int height, boolean hasDepth) {
			super(format, width, height, hasDepth);
		}
		
		@Override
		protected void disposeColorTexture (Texture colorTexture) {
			// The color texture is not disposed with the frame buffer, so it survives its
			// disposal; the caller owns it.
		}
	}
}
