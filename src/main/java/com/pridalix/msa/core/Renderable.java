package com.pridalix.msa.core;

import com.badlogic.gdx.utils.Disposable;

/**
 * Extends Disposable, so implementations release their resources in dispose.
 */
public interface Renderable extends Disposable {
	/**
	 * Renders the object.
	 * 
	 * @return number of rendered objects.
	 */
	public int render(GameContext context);
}
