/*
 * Returns the normal at a barycentric point; read the returned vector, not out.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector3;

public interface NormalComputer {

	public Vector3 computeNormal (Vector3 barycenter, Vector3 out);
}
