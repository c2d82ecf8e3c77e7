/*
 * Holds an arbitrary user object with an event kind, fixed at construction, distinguishing a hit
 * on an object from a hit on a wall.
 */
package com.pridalix.msa.core;

public class GameEvent {
	public static enum GameEventType {
		HIT_OBJECT, HIT_WALL
	}

	private Object userObject;

	private GameEventType type;

	public GameEvent(Object userObject, GameEventType type) {
		super();
		this.userObject = userObject;
		this.type = type;
	}

	public Object getUserObject() {
		return userObject;
	}

	public GameEventType getType() {
		return type;
	}

}
