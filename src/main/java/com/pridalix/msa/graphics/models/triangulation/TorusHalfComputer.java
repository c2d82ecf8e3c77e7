/*
 * Maps barycentric points onto half a torus. Two sums of the weights become the angle a around the
 * ring and the angle b around the tube, each scaled from [0,1] to radians. The two halves swap the
 * roles of y+z and z, so together their triangles cover the whole a-b square. Texture coordinates
 * are the unscaled fractions.
 */
package com.pridalix.msa.graphics.models.triangulation;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;

/**
 * Computes the position coordinates, the normal and the texture coordinates for one half of a torus.
 */
public class TorusHalfComputer implements PositionComputer, NormalComputer, TextureCoordinateComputer {

	/**
	 * outerRadius is the distance from the axis to the tube center, and innerRadius is the tube
	 * radius.
	 */
	private float innerRadius, outerRadius;
	private boolean upper;

	public TorusHalfComputer (float innerRadius, float outerRadius, boolean upper) {
		this.innerRadius = innerRadius;
		this.outerRadius = outerRadius;
		this.upper = upper;
	}

	@Override
	public Vector3 computePosition (Vector3 barycenter, Vector3 out) {
		// map the barycentric coordinates to the two torus angles, depending on the half
		float a, b;
		// Upper gives a≥b; for example, (0.5,0.25,0.25) gives a=0.5 and b=0.25, while lower swaps
		// them.
		if (upper) {
			a = barycenter.y + barycenter.z;
			b = barycenter.z;
		} else {
			a = barycenter.z;
			b = barycenter.y + barycenter.z;
		}
		a *= 2 * Math.PI;
		b *= 2 * Math.PI;
		// At a=0 and b=0 this gives (outerRadius+innerRadius, 0, 0).
		return out.set((float)(Math.cos(a) * (outerRadius + innerRadius * Math.cos(b))), //
			(float)(Math.sin(a) * (outerRadius + innerRadius * Math.cos(b))), //
			(float)(innerRadius * Math.sin(b)));
	}

	@Override
	public Vector3 computeNormal (Vector3 barycenter, Vector3 out) {
		float a, b;
		if (upper) {
			a = barycenter.y + barycenter.z;
			b = barycenter.z;
		} else {
			a = barycenter.z;
			b = barycenter.y + barycenter.z;
		}
		a *= 2 * Math.PI;
		b *= 2 * Math.PI;
		// This is a unit vector from the tube center outward and does not depend on either radius.
		return out.set((float)(Math.cos(a) * Math.cos(b)), //
			(float)(Math.sin(a) * Math.cos(b)), //
			(float)(Math.sin(b)));
	}

	@Override
	public Vector2 computeTextureCoordinates (Vector3 barycenter, Vector2 out) {
		float a, b;
		if (upper) {
			a = barycenter.y + barycenter.z;
			b = barycenter.z;
		} else {
			a = barycenter.z;
			b = barycenter.y + barycenter.z;
		}
		// Because these fractions stay in [0,1], the texture wraps once around each angle.
		return out.set(a, b);
	}
}
