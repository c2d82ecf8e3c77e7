package com.pridalix.msa.core;

import com.badlogic.gdx.math.Vector3;

/**
 * Player x runs from 0 to 1; GameContext treats 1 as the end of the tunnel.
 */
public interface TunnelObject extends WorldObject, Renderable {

	/**
	 * Returns the position in tunnel coordinates of the object.
	 * 
	 * @return the x-value of the returned vector is the normalized progression
	 *         inside the tunnel.The y-value is the normalized theta value 0-2PI
	 *         while the z-value gives the depth inside the tunnel.
	 */
	public Vector3 getTunnelPosition();

}
