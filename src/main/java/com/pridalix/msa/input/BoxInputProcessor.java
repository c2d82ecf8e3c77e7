package com.pridalix.msa.input;

import com.badlogic.gdx.InputProcessor;

/**A simple BoxInputProcessor which just calls a given default processor.<br>
 * In most cases you can just use this InputProcessor as the processor and then change the held processor dynamically using {@link #setProcessor(InputProcessor)}.
 * 
 *
 */
public class BoxInputProcessor implements InputProcessor {
	/**
	 * May be null. Replacing it affects only the events that arrive afterwards.
	 */
	private InputProcessor p;

	/**Constructs a BoxInputProcessor with the given processor as the default processor to be changed upon invocation.
	 * @param p
	 */
	public BoxInputProcessor(InputProcessor p) {
		this.p = p;
	}

	/**Replaces the holded InputProcessor with the given one.
	 * @param p
	 */
	public void setProcessor(InputProcessor p) {
		// Earlier events are not replayed to the new processor, so a key or touch that started
		// under the old one may end here without a matching down.
		this.p = p;
	}
	
	/**Returns the holded InputProcessor. <b>null</b> if not set yet.<br>
	 * NOTE: When the held {@link InputProcessor} is null, this {@link BoxInputProcessor} reports all input as unhandled.
	 */
	public InputProcessor getProcessor() {
		return p;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Returning false when null lets a multiplexer pass the event on to its other processors.
		return p == null ? false : p.keyDown(keycode);
	}

	@Override
	public boolean keyUp(int keycode) {
		return p == null ? false : p.keyUp(keycode);
	}

	@Override
	public boolean keyTyped(char character) {
		return p == null ? false : p.keyTyped(character);
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return p == null ? false : p.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return p == null ? false : p.touchUp(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return p == null ? false : p.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return p == null ? false : p.mouseMoved(screenX, screenY);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return p == null ? false : p.scrolled(amountX, amountY);
	}

}
