/*
 * Drives a PhysicsController through 60 updates of 1/60 s each. A rotation of 10 around Z must
 * turn the orientation by about 10 around Z and keep its length at 1. A constant force along x,
 * added for 0.5, must act for that time only.
 */
package com.pridalix.msa.physics;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.WorldObjectAdapter;

import org.junit.Test;

/**
 * One second of game time in frames of 1/60 s.
 */
public class PhysicsControllerTest {

	private static void second(PhysicsController physics) {
		GameContext frame = new GameContext(null, null, null, null, null) {
			@Override
			public float getGameTimeDelta() {
				return 1 / 60f;
			}
		};
		for (int i = 0; i < 60; i++)
			physics.update(frame);
	}

	@Test
	public void rotationTurnsTheOrientationOncePerSecond() {
		PhysicsController physics = new PhysicsController();
		WorldObjectAdapter o = physics.add(new WorldObjectAdapter());
		o.getRotation().set(Vector3.Z, 10);
		second(physics);
		assertEquals(10, o.getOrientation().getAngleAround(Vector3.Z), 0.1f);
		assertEquals(1, o.getOrientation().len(), 1e-4f);
	}

	@Test
	public void timedForcePushesForItsTimeOnly() {
		PhysicsController physics = new PhysicsController();
		WorldObjectAdapter o = physics.add(new WorldObjectAdapter());
		o.getForceComputer().addForce(new ConstantForce(new Vector3(1, 0, 0)), 0.5f);
		second(physics);
		// The expected momentum is 1 × 0.5 = 0.5. The 0.02 tolerance allows the force to end
		// partway through a frame of 1/60 ≈ 0.017.
		assertEquals(0.5f, o.getMomentum().x, 0.02f);
	}
}
