package com.pridalix.msa.core;

import com.badlogic.gdx.graphics.Color;
import com.pridalix.msa.game.Player;

/**
 * testCollision only detects a hit. Call playerHit only after it returns true, because playerHit
 * applies the effects and updates state. Inactive entities are ignored.
 */
public interface TunnelEntity extends TunnelObject {

	/**
	 * Tests whether this entity collides with the player.
	 * 
	 * @return true for a hit, false otherwise.
	 */
	public boolean testCollision(Player player);

	/**
	 * Performs the necessary operations if the collision test was ok. In this
	 * function decrypt the player and update internal states.
	 * 
	 * @return true if the player hiting the object decreases his score or lives.
	 */
	public boolean playerHit(GameContext context);

	/**
	 * Checks whether a player invincibility can pass through this object even
	 * if the object does not decrease the players score and lives.
	 */
	public boolean isInvincibleHitOk();

	/**
	 * Activates/deactivates this object. Deactivated objects are ignored by the
	 * game.
	 */
	public void setActive(boolean active);

	/**
	 * Whether this object is currently active.
	 * 
	 * @return true if active, false otherwise.
	 */
	public boolean isActive();

	/**
	 * Returns the tunnel normalized color of this object for merging / off
	 * screen textures.
	 */
	public Color getColor();
}
