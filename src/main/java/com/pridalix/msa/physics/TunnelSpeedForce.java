/*
 * Pushes the player forward and never turns it: the forward vector of the player's orientation,
 * normalised and scaled to the thrust of 0.5, written into a reused vector.
 */
package com.pridalix.msa.physics;

import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.utils.Utils;

public class TunnelSpeedForce implements Force {
	
	private Vector3 tmp = new Vector3();

	private float thrust = 0.5f;
	
	private Player player;
	public TunnelSpeedForce(Player player) {
		this.player = player;
	}

	@Override
	public Vector3 getDirectional() {
		return Utils.computeForward(player.getOrientation(), tmp).nor().scl(thrust);
	}

	@Override
	public Quaternion getAngular() {
		return null;
	}

}
