/*
 * Maps a barycentric point, weights summing to one, to a vertex position.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector3;

public interface PositionComputer {

	public Vector3 computePosition (Vector3 barycenter, Vector3 out);
}
