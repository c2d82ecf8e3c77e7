/*
 * An invisible marker at a fraction along the tunnel that passes its index to the callback the
 * first time the player touches its plane.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.graphics.models.MeshObject;

public class Trigger extends MeshObject implements TunnelEntity {
	private boolean hit;
	
	private Vector3 tunnelPosition;
	private Vector3 normal;
	
	private Callback<Integer> callback;
	private int index;

	public Trigger (Tunnel tunnel, float position, Callback<Integer> callback, int index) {
		super(null, null, false, false);
		
		tunnelPosition = new Vector3(position, 0, 0);

		TunnelDeformation d = tunnel.getDeformation();
		// Displaces the tunnel point into world space, then turns local X onto the tunnel
		// direction at segment numSegments*position. That direction becomes the normal of the
		// plane.
		d.displace(tunnelPosition, getPosition());

		getOrientation().set(new Quaternion().setFromCross(Vector3.X, (d.getDirection((int)(d.getNumSegments() * position)))).mul(getOrientation()));
		normal = new Vector3(1, 0, 0).mul(getOrientation()).nor();
		
		this.callback = callback;
		this.index = index;
	}
	
	@Override
	public int render(GameContext context) {
		return 0;
	}

	@Override
	public boolean isInvincibleHitOk() {
		return true;
	}

	@Override
	public Vector3 getTunnelPosition() {
		return tunnelPosition;
	}

	@Override
	public float getBoundingRadius() {
		return 0;
	}

	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public void setActive(boolean active) {
	}

	@Override
	public Color getColor() {
		return null;
	}

	public boolean isHit () {
		return hit;
	}
	
	@Override
	public boolean playerHit(GameContext context) {
		// The callback runs only on the first hit; later hits just keep hit set.
		if(!hit)
			callback.callback(index);
		
		hit = true;
		
		return false;
	}

	@Override
	public boolean testCollision(Player player) {
		// Compares the signed distance along the normal between the trigger plane and the player;
		// any radial offset in the tunnel is ignored.
		float d = normal.dot (getPosition()) - normal.dot (player.getPosition());
		return Math.abs(d) < player.getBoundingRadius();
	}

}
