/*
 * Contract for objects that advance their state on each call, given the shared game context.
 */
package com.pridalix.msa.core;

public interface Updatable {
	public void update(GameContext context);
}
