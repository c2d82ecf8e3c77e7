/*
 * Ignores presses until minWait seconds after construction. The first key or touch after that
 * installs the replacement as the global input processor, starts or resumes the context, and
 * forwards that same event to the replacement. When allowCancel is set, back or backspace instead
 * cancels the context and goes back.
 */
package com.pridalix.msa.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputProcessor;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.GameContext;

/**An InputProcessor which, after a minimum wait, starts or resumes the context and hands input over to the
 * replacement processor when anything is pressed.
 * 
 *
 */
public class WaitForAnythingStartAndReplace extends InputAdapter {
	/**
	 * The wait is timed from construction, not from when this processor is installed.
	 */
	private long start = System.currentTimeMillis();
	private MsaGame game;
	private GameContext context;
	private InputProcessor rep;
	private long minWait;
	private boolean allowCancel;
	
	public WaitForAnythingStartAndReplace(MsaGame game, GameContext context, InputProcessor replaceBy, float minWait, boolean allowCancel) {
		this.game = game;
		this.context = context;
		this.rep = replaceBy;
		// Seconds are converted to milliseconds, so 1.5 becomes 1500.
		this.minWait = (long)(minWait*1000f);
		this.allowCancel = allowCancel;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		boolean handled = true;
		if(System.currentTimeMillis()-start < minWait) {
			// Before the wait ends, events are reported unhandled. Back without allowCancel is
			// swallowed as handled.
			handled = false;
		} else if(keycode != Keys.BACK && keycode != Keys.BACKSPACE) {
			start();
			// The starting press counts as handled only if the replacement handles it.
			handled = rep.keyDown(keycode);
		} else if(allowCancel) {
			//back cancels the context instead of starting it
			context.setCancelled(true);
			context.end();
			game.back();
		}
		return handled;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		boolean handled;
		if(System.currentTimeMillis()-start < minWait) {
			handled = false;
		} else {
			start();
			handled = rep.touchDown(screenX, screenY, pointer, button);
		}
		return handled;
	}
	
	private void start() {
		Gdx.input.setInputProcessor(rep);
		// A suspended context is resumed rather than started again.
		if(context.isSuspended()) context.resume();
		else context.start();
	}
}
