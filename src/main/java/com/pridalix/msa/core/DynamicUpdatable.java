/*
 * An Updatable that can also report, given the game context, whether it is done.
 */
package com.pridalix.msa.core;

public interface DynamicUpdatable extends Updatable {
	public boolean isDone(GameContext context);
}
