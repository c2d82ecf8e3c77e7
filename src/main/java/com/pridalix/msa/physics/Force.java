/*
 * Contract for a push and a turn; gravity is a shared push of 9.81 down y.
 */
package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;

public interface Force {
	
	public final static ConstantForce gravity = new ConstantForce(new Vector3(0, -9.81f, 0), null);
	
	public Vector3 getDirectional();

	public Quaternion getAngular();

}
