package com.pridalix.msa.input;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.pridalix.msa.MsaGame;
import com.pridalix.msa.core.GameContext;

/**An InputProcessor that swallows all input and ends the context and backs out when back is pressed.
 * 
 *
 */
public class WaitForAnythingBack extends InputAdapter {
	private MsaGame game;
	private GameContext context;
	
	/**Creates an input processor that allows the user to press back or backspace to quit.
	 * @param game
	 * @param context
	 */
	public WaitForAnythingBack(MsaGame game, GameContext context) {
		this.game = game;
		this.context = context;
	}
	
	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Keys.BACK || keycode == Keys.BACKSPACE) {
			// The context is ended before navigating back.
			context.end();
			game.back();
		}
		// Always true, so no later processor sees any key; only back and backspace act.
		return true;
	}
	
	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Touches are consumed with no action.
		return true;
	}
}
