package com.pridalix.msa.input;

import com.badlogic.gdx.InputAdapter;

/**An InputProcessor which runs the given {@link Runnable} whenever a key or touch is pressed.
 * 
 *
 */
public class WaitForAnythingRun extends InputAdapter {
	private Runnable end;
	
	public WaitForAnythingRun(Runnable end) {
		this.end = end;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		start();
		// Runs on every key or touch-down, so end may run many times. Returning true hides the
		// event from other processors.
		return true;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		start();
		return true;
	}
	
	private void start() {
		end.run();
	}
}
