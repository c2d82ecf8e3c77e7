/*
 * Contract for preparing a shader program to draw: compile it, bind it with scene and world
 * uniforms, update only the world matrix, and report the primitive type to draw with.
 */
package com.pridalix.msa.graphics.models.shader;

import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.utils.Disposable;
import com.pridalix.msa.core.GameContext;

public interface ShaderSetup extends Disposable {
	public ShaderProgram setup(GameContext context, Matrix4 world);

	public void updateWorld(Matrix4 world);

	public void compile();

	public int getPrimitiveType();
}
