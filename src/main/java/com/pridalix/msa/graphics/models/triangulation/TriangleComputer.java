/*
 * Interpolates positions linearly between corners a, b and c by the barycentric weights, and uses
 * one normal for every point.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector3;

/**
 * Computes the positions on a flat triangle and its constant normal.
 */
public class TriangleComputer implements PositionComputer, NormalComputer {

	private Vector3 tmp1 = new Vector3(), tmp2 = new Vector3();
	private Vector3 a, b, c, norm;

	public TriangleComputer (Vector3 a, Vector3 b, Vector3 c) {
		this.a = a;
		this.b = b;
		this.c = c;
		// The normal is (c-b)×(a-b), normalized; cpy detaches it from tmp1, which computePosition
		// reuses.
		norm = tmp1.set(c).sub(b).nor().crs(tmp2.set(a).sub(b).nor()).nor().cpy();
	}

	@Override
	public Vector3 computePosition (Vector3 barycenter, Vector3 out) {
		return out.set(a).scl(barycenter.x).add(tmp1.set(b).scl(barycenter.y)).add(tmp1.set(c).scl(barycenter.z));
	}

	@Override
	public Vector3 computeNormal (Vector3 barycenter, Vector3 out) {
		// Returns the shared norm and ignores out, so modifying the result changes every later
		// normal.
		return norm;
	}
}
