/*
 * Projects barycentric points onto one sphere octant by normalizing them, scaling by the radius
 * and mirroring with the sign vector m. The normal is that position normalized again, and the
 * texture coordinates come from the normal's longitude and polar angle, using tmp as scratch.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Computes the position coordinates, the normal and the texture coordinates for one octant of a sphere.
 */
public class SphereOctantComputer implements PositionComputer, NormalComputer, TextureCoordinateComputer {

	private Vector3 m, tmp = new Vector3();
	private float radius;
	private boolean flip;

	public SphereOctantComputer (float radius, boolean x, boolean y, boolean z) {
		this.radius = radius;
		m = new Vector3(x ? 1 : -1, y ? 1 : -1, z ? 1 : -1);
		// An odd count of negative axes mirrors the surface, so computePosition swaps x and y to
		// mirror it back; for example, signs (1,-1,1) give -1.
		flip = m.x * m.y * m.z < 0f;
	}

	public boolean matchesOctant (Vector3 v) {
		return Math.signum(v.x) == m.x && Math.signum(v.y) == m.y && Math.signum(v.z) == m.z;
	}

	@Override
	public Vector3 computePosition (Vector3 barycenter, Vector3 out) {
		out.set(barycenter);
		if (flip) {
			float t = out.x;
			out.x = out.y;
			out.y = t;
		}
		// nor and scl(radius) put the point on the sphere and scl(m) moves it into the octant; the
		// weights (1/3,1/3,1/3) give radius/√3 per axis.
		return out.nor().scl(radius).scl(m);
	}

	@Override
	public Vector3 computeNormal (Vector3 barycenter, Vector3 out) {
		return computePosition(barycenter, out).nor();
	}

	@Override
	public Vector2 computeTextureCoordinates (Vector3 barycenter, Vector2 out) {
		computeNormal(barycenter, tmp);
		// u maps atan2(z,x) into [0,1]; v is acos(y)/π, so 0 at +y and 1 at -y.
		out.x = (float)(0.5 - Math.atan2(tmp.z, tmp.x) / (2.0 * Math.PI));
		out.y = (float)(Math.acos(tmp.y) / Math.PI);
		return out;
	}
}
