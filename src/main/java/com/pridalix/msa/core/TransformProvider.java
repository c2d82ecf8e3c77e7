/*
 * Reads and writes an object's world transform as a libGDX Matrix4.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.math.Matrix4;

public interface TransformProvider {
	public Matrix4 getWorldTransform();

	public void setWorldTransform(Matrix4 transform);
}
