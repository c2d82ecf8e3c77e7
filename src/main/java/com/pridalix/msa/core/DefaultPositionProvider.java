package com.pridalix.msa.core;

import com.badlogic.gdx.math.Vector3;

/**
 * Returns the very vector it was given, not a copy, so changes to it are seen by the reader.
 */
public class DefaultPositionProvider implements PositionProvider {
	private Vector3 position;

	public DefaultPositionProvider(Vector3 position) {
		this.position = position;
	}

	@Override
	public Vector3 getPosition() {
		return position;
	}
}
