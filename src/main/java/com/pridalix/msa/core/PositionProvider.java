/*
 * Single-method contract exposing an object's position as a libGDX Vector3.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.math.Vector3;

public interface PositionProvider {
	public Vector3 getPosition();
}
