/*
 * Returns a turning force and no push: the conjugate of the object's current rotation scaled by
 * 10, written into one reused quaternion that each call overwrites.
 */
package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.WorldObject;

public class AngularDamper implements Force {
	
	private Quaternion tmp = new Quaternion();
	
	private WorldObject worldObject;
	
	
	public AngularDamper(WorldObject worldObject) {
		this.worldObject = worldObject;
	}

	@Override
	public Vector3 getDirectional() {
		return null;
	}

	@Override
	public Quaternion getAngular() {
		return tmp.set(worldObject.getRotation()).conjugate().mul(10f);
	}

}
