/*
 * Holds a fixed push vector and turn quaternion and returns the stored instances on every call;
 * the one-argument constructors leave the other part null, which ForceComputer skips.
 */
package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public class ConstantForce implements Force {
	private Vector3 directional;
	private Quaternion angular;

	public ConstantForce(Vector3 directional, Quaternion angular) {
		this.directional = directional;
		this.angular = angular;
	}

	public ConstantForce(Quaternion angular) {
		this.directional = null;
		this.angular = angular;
	}

	public ConstantForce(Vector3 directional) {
		this.directional = directional;
		this.angular = null;
	}

	@Override
	public Vector3 getDirectional() {
		return directional;
	}

	@Override
	public Quaternion getAngular() {
		return angular;
	}
}
