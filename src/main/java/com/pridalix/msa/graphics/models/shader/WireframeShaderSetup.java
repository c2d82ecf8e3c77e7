/*
 * A minimal setup that draws geometry as white line strips, transforming each position by
 * u_projectionViewMatrix times u_worldMatrix, both of which DefaultShaderSetup fills by name.
 */
package com.pridalix.msa.graphics.models.shader;

import com.badlogic.gdx.graphics.GL20;

public class WireframeShaderSetup extends DefaultShaderSetup {

	public WireframeShaderSetup() {
		// With GL_LINE_STRIP, a triangle-strip index list is drawn as connected edges instead of
		// filled triangles.
		super(createVertexShader(), createFragmentShader(), GL20.GL_LINE_STRIP);
	}

	private static String createVertexShader() {
		String shader = "";
		shader += "attribute vec4 a_position;\n";
		shader += "uniform mat4 u_worldMatrix;\n";
		shader += "uniform mat4 u_projectionViewMatrix;\n";
		shader += "void main() {\n" + "   gl_Position = u_projectionViewMatrix * u_worldMatrix *  a_position;\n";
		shader += "   gl_PointSize = 1.0;\n";
		shader += "}\n";
		return shader;
	}

	private static String createFragmentShader() {
		String shader = "";
		// The precision line is emitted only under GL_ES, where fragment shaders need a default
		// float precision.
		shader += "#ifdef GL_ES\n" + "precision mediump float;\n" + "#endif\n";
		shader += "void main() {\n" + "   gl_FragColor = vec4(1.0, 1.0, 1.0, 1.0);\n" + "}";
		return shader;
	}

}
