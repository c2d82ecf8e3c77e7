package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.core.WorldObject;

public class PhysicsController implements Updatable {
	/**
	 * Both temporaries are reused each frame as output buffers for the ForceComputer queries.
	 */
	private Vector3 tmp = new Vector3();
	private Quaternion tmp2 = new Quaternion();
	private Array<WorldObject> objects = new Array<WorldObject>();

	public PhysicsController() {
	}

	public <T extends WorldObject> T add(T o) {
		objects.add(o);
		return o;
	}

	@Override
	public void update(GameContext context) {
		float delta = context.getGameTimeDelta();
		for (WorldObject p : objects) {
			// Adds force × delta straight to momentum with no mass. Momentum then serves as
			// velocity at the position step.
			Vector3 frc = p.getForceComputer().getDirectionalForce(tmp, delta).scl(delta);
			p.getMomentum().add(frc);

			// Slerps the rotation towards the angular force applied to it, with t = delta, then
			// renormalizes.
			p.getRotation().slerp(p.getForceComputer().getAngularForce(tmp2, delta).mul(p.getRotation()), delta);
			p.getRotation().nor();
			// Counts the timed forces down after they were applied for this step.
			p.getForceComputer().update(context);
		}
		for (WorldObject p : objects) {
			p.getPosition().add(tmp.set(p.getMomentum()).scl(delta));
			// Slerps the orientation towards it turned by the rotation, with t = delta (one rotation
			// per second of game time), then renormalizes.
			p.getOrientation().slerp(tmp2.set(p.getOrientation()).mul(p.getRotation()), delta);
			p.getOrientation().nor();
		}
	}

}
