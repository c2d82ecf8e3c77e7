/*
 * Combines the position, transform, update and bounding-radius contracts with rotation, scale,
 * orientation, mass, momentum and force accessors for an object in the world.
 */
package com.pridalix.msa.core;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.physics.ForceComputer;

public interface WorldObject extends PositionProvider,
		TransformProvider, Updatable, BoundingRadiusProvider {
	public Quaternion getRotation();
	public Vector3 getScale();
	public Quaternion getOrientation();
	
	public float getMass();
	public void setMass(float mass);
	public Vector3 getMomentum();
	public ForceComputer getForceComputer();
}
