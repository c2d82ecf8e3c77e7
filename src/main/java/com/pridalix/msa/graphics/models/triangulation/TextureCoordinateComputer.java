/*
 * Maps a barycentric point to texture coordinates, stored in and returned as out.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

public interface TextureCoordinateComputer {

	public Vector2 computeTextureCoordinates (Vector3 barycenter, Vector2 out);
}
