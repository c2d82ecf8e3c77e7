/*
 * Accumulates the forces acting on one object per time step. Permanent forces live in one list;
 * timed forces are wrapped in pooled tickers that carry their remaining time. The two getters fold
 * all of them into a caller-supplied vector or quaternion, and update then subtracts the game time
 * step and recycles expired tickers. PhysicsController reads both totals before calling update, so
 * a ticker's last step is weighted by the time it had left.
 */
package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;

public class ForceComputer implements Updatable {

	private Array<Force> forces = new Array<Force>(false, 16);
	private Array<ForceTicker> forceTickers = new Array<ForceTicker>(false, 16);
	
	/**
	 * Scratch for ForceTicker.addAngularTo; static, so every ForceComputer shares it and angular
	 * totals must be computed on one thread.
	 */
	private static Quaternion tmp = new Quaternion();
	
	public ForceComputer() {
	
	}

	public void addForce(Force force) {
		forces.add(force);
	}

	public void addForce(Force force, float timeLeft) {
		forceTickers.add(ForceTicker.create(force, timeLeft));
	}
	
	public Vector3 getDirectionalForce(Vector3 re, float delta) {
		re.set(0, 0, 0);
		for (Force f : forces) {
			Vector3 dir = f.getDirectional();
			if (dir != null) {
				re.add(dir);
			}
		}
		for (ForceTicker f : forceTickers) {
			f.addDirectionalTo(re, delta);
		}
		return re;
	}
	
	public Array<Force> getForces() {
		return forces;
	}

	public Quaternion getAngularForce(Quaternion re, float delta) {
		// Starts from identity; products are taken in list order and don't commute, so the order
		// forces were added changes the result.
		re.idt();
		for (Force f : forces) {
			Quaternion ang = f.getAngular();
			if (ang != null) {
				re.mul(ang);
			}
		}
		for (ForceTicker f : forceTickers) {
			f.addAngularTo(re, delta);
		}
		return re;
	}

	@Override
	public void update(GameContext context) {
		for (int i = 0; i < forceTickers.size; i++) {
			forceTickers.get(i).timeLeft -= context.getGameTimeDelta();
			if (forceTickers.get(i).timeLeft < 0) {
				// The unordered Array moves its last ticker into slot i, so i-- makes the loop
				// check that ticker too.
				ForceTicker.destroy(forceTickers.removeIndex(i--));
			}
		}
	}

	private static class ForceTicker {
		private static Array<ForceTicker> pool = new Array<ForceTicker>(false, 16);
		
		Force force;
		float timeLeft;

		public ForceTicker(Force force, float timeLeft) {
			this.force = force;
			this.timeLeft = timeLeft;
		}

		public void addDirectionalTo(Vector3 total, float delta) {
			Vector3 f = force.getDirectional();
			if (f != null) {
				// With 0.25 remaining and a step of 1, p = 0.25.
				if (delta > timeLeft) {
					// step is longer than the remaining time: weight the force
					float p = timeLeft / delta;
					total.add(f.x * p, f.y * p, f.z * p);
				}
				else
					total.add(f);
			}
		}

		public void addAngularTo(Quaternion total, float delta) {
			Quaternion f = force.getAngular();
			if (f != null) {
				if (delta > timeLeft) {
					// step is longer than the remaining time: interpolate towards the applied rotation
					float p = timeLeft / delta;
					// Goes fraction p of the way from total toward f·total.
					total.slerp(tmp.set(f).mul(total), p);
				}
				else
					total.mul(f);
			}
		}
		
		public static ForceTicker create(Force force, float timeLeft) {
			ForceTicker re;
			if (pool.size == 0) {
				re = new ForceTicker(force, timeLeft);
			}
			else {
				re = pool.removeIndex(pool.size-1);
				re.force = force;
				re.timeLeft = timeLeft;
			}
			return re;
		}
		public static void destroy(ForceTicker ft) {
			ft.force = null;
			pool.add(ft);
		}
	}
}
