/*
 * Builds a GLSL program from vertex and fragment sources, compiles it lazily on the first setup
 * call, and feeds it the camera, player, world and time uniforms that the compiled program
 * actually declares. compile records the declared uniform names, and setup and updateWorld check
 * them so that absent uniforms are skipped. setup binds the program, sets those shared uniforms,
 * then runs each ShaderModifier, which can add colours or textures. Modifiers are disposed
 * together with the program.
 */
package com.pridalix.msa.graphics.models.shader;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.pridalix.msa.core.GameContext;

import java.util.HashSet;

public class DefaultShaderSetup implements ShaderSetup {
	private ShaderProgram shader;
	private HashSet<String> uniforms;
	private Array<ShaderModifier> modifiers = new Array<ShaderModifier>();
	private String shaderPrefix;
	private String originalVertexShader;
	private String originalFragmentShader;
	private int primitiveType;

	/**
	 * Reads shaderPrefix.vertex and shaderPrefix.fragment as internal files and splices every
	 * function file, in order, into both sources right after their last preprocessor line.
	 */
	public DefaultShaderSetup(String shaderPrefix, int primitiveType, String... functions) {
		this.shaderPrefix = shaderPrefix;

		String source = Gdx.files.internal(shaderPrefix + ".vertex").readString();
		StringBuilder vs = new StringBuilder();
		int preproc = getPreprocEnd(source);
		vs.append(source.substring(0, preproc));
		for (String f : functions) {
			vs.append(Gdx.files.internal(f).readString());
		}
		vs.append(source.substring(preproc));

		StringBuilder fs = new StringBuilder();
		source = Gdx.files.internal(shaderPrefix + ".fragment").readString();
		preproc = getPreprocEnd(source);
		fs.append(source.substring(0, preproc));
		for (String f : functions) {
			fs.append(Gdx.files.internal(f).readString());
		}
		fs.append(source.substring(preproc));
		this.originalVertexShader = vs.toString();
		this.originalFragmentShader = fs.toString();
		this.primitiveType = primitiveType;
	}

	/**
	 * Uses the given sources unchanged; shaderPrefix stays null with this constructor.
	 */
	public DefaultShaderSetup(String vertexShader, String fragmentShader, int primitiveType) {

		this.originalVertexShader = vertexShader;
		this.originalFragmentShader = fragmentShader;
		this.primitiveType = primitiveType;
	}

	// Position just after the last preprocessor line, where function sources are inserted.
	private int getPreprocEnd(String source) {
		// The prepended newline lets a directive on the first line match too; idx is one before
		// the last line-starting '#', or -2 when there is none, which returns 0. For "#version
		// 100" followed by a line break and "void main(){}", the result is 13, the start of
		// "void".
		int idx = ("\n" + source).lastIndexOf("\n#") - 1;

		return idx == -2 ? 0 : (idx + 2 + source.substring(idx + 2).indexOf("\n") + 1);
	}

	@Override
	public void compile() {
		// Recompiling disposes the previous program first.
		if (shader != null) {
			shader.dispose();
		}
		shader = new ShaderProgram(this.originalVertexShader, this.originalFragmentShader);
		// A failed compile ends the whole process with exit status 1.
		if (!shader.isCompiled()) {
			System.exit(1);
		}
		if (shader.isCompiled()) {
			this.uniforms = new HashSet<String>();
			for (String uni : shader.getUniforms()) {
				// Array uniforms are stored by base name, so "u_lights[0]" is recorded as
				// "u_lights".
				if (uni.contains("[")) {
					this.uniforms.add(uni.substring(0, uni.indexOf('[')));
				} else {
					this.uniforms.add(uni);
				}
			}
		}
	}

	public DefaultShaderSetup addModifier(ShaderModifier mod) {
		this.modifiers.add(mod);
		return this;
	}

	public Array<ShaderModifier> getModifiers() {
		return modifiers;
	}

	@Override
	public void dispose() {
		if (shader != null) {
			shader.dispose();
		}
		for (ShaderModifier sm : modifiers) {
			sm.dispose();
		}
	}

	@Override
	public void updateWorld(Matrix4 world) {
		// uniforms is filled only by compile, so setup or compile must run first; this can run
		// again between draws to change the world matrix while the program is bound.
		if (this.uniforms.contains("u_worldMatrix")) {
			shader.setUniformMatrix("u_worldMatrix", world);
		}
		if (this.uniforms.contains("u_world")) {
			shader.setUniformMatrix("u_world", world);
		}
	}

	@Override
	public ShaderProgram setup(GameContext context, Matrix4 world) {
		if (shader == null) {
			compile();
		}
		// The program is bound before any uniform is set, because uniform setters act on the bound
		// program.
		shader.begin();

		if (this.uniforms.contains("u_projectionViewMatrix")) {
			shader.setUniformMatrix("u_projectionViewMatrix", context.getCamera().getProjectionView());
		}
		if (this.uniforms.contains("u_viewMatrix")) {
			shader.setUniformMatrix("u_viewMatrix", context.getCamera().getView());
		}
		if (this.uniforms.contains("u_projectionMatrix")) {
			shader.setUniformMatrix("u_projectionMatrix", context.getCamera().getProjection());
		}
		if (this.uniforms.contains("u_camdir")) {
			shader.setUniformf("u_camdir", context.getCamera().getDirection());
		}
		if (this.uniforms.contains("u_campos")) {
			shader.setUniformf("u_campos", context.getCamera().getPosition());
		}

		if (this.uniforms.contains("u_playerpos")) {
			shader.setUniformf("u_playerpos", context.getPlayer().getPosition());
		}

		updateWorld(world);

		if (this.uniforms.contains("u_current_time")) {
			shader.setUniformf("u_current_time", context.getRealTimeTotal());
		}

		// Modifiers run after the built-in uniforms, in the order they were added.
		for (ShaderModifier sm : modifiers) {
			sm.modify(shader);
		}

		return shader;
	}

	@Override
	public int getPrimitiveType() {
		return this.primitiveType;
	}

	/**
	 * Sets a colour uniform, u_color by default, only when the program declares it.
	 */
	public static class ColorShaderModifier implements DefaultShaderSetup.ShaderModifier {
		Color col;
		String name;

		public ColorShaderModifier(Color color) {
			this(color, "u_color");
		}

		public ColorShaderModifier(Color color, String name) {
			col = color;
			this.name = name;
		}

		@Override
		public void modify(ShaderProgram shader) {

			if (shader.hasUniform(name)) {
				shader.setUniformf(name, col);
			}
		}

		@Override
		public void dispose() {

		}
	}

	public interface ShaderModifier extends Disposable {
		public void modify(ShaderProgram shader);
	}

	/**
	 * No-op base, so subclasses override only the method they need.
	 */
	public static abstract class ShaderModifierAdapter implements ShaderModifier {

		@Override
		public void modify(ShaderProgram shader) {

		}

		@Override
		public void dispose() {

		}
	}

	/**
	 * Binds a texture to a unit and points a sampler uniform at it; owns decides whether dispose
	 * also disposes the texture.
	 */
	public static class TextureShaderModifier implements ShaderModifier {

		int unit = 0;
		boolean owns;
		Texture tex;
		String name;

		public TextureShaderModifier(Texture tex, String name, int unit, boolean owns) {
			this.owns = owns;
			this.tex = tex;
			this.name = name;
			this.unit = unit;
		}

		public TextureShaderModifier(Texture tex) {
			this(tex, 0);
		}

		/**
		 * Uses sampler u_texture followed by the index, on unit index, and takes ownership of the
		 * texture.
		 */
		public TextureShaderModifier(Texture tex, int index) {
			this(tex, "u_texture" + index, index, true);
		}

		@Override
		public void modify(ShaderProgram shader) {
			if (shader.hasUniform(name)) {
				tex.bind(unit);
				shader.setUniformi(name, unit);
				// Makes unit 0 active again, so later texture binds elsewhere land on unit 0.
				Gdx.gl.glActiveTexture(GL20.GL_TEXTURE0);
			}
		}

		@Override
		public void dispose() {
			if (owns) {
				tex.dispose();
			}
		}
	}
}
