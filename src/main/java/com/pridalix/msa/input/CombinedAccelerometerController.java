/*
 * Each update sets the player's rotation from the accelerometer Y value and sets pitch from the
 * first pressed pointer near the control area. Roll is the Y reading divided by 2.5 and clamped to
 * [-1, 1], so a reading of 1.25 gives 0.5 and a reading of 5 gives 1.
 */
package com.pridalix.msa.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Player;

/**Maps the Y-axis of the accelerometer to steering and touches on the control area to pitch.
 * 
 *
 */
public class CombinedAccelerometerController implements Updatable {
		
	private Player ctrl; 
	private CurrentInputMap inputs;
	private Rectangle control;
	
	public CombinedAccelerometerController(CurrentInputMap inputs, Player ctrl, Rectangle control) {
		this.ctrl = ctrl;
		this.inputs = inputs;
		this.control = control;
	}

	@Override
	public void update(GameContext context) {		
		float roll;
		float pitch = 0;
		
		//check y for roll
		roll = MathUtils.clamp(Gdx.input.getAccelerometerY()/2.5f, -1, 1);
		ctrl.setRotation(roll);
		
		for(int i = 0; i < inputs.getNumPointers(); i++) {
			CurrentInputMap.MousePointer mp = inputs.getMouse(i);
			if(mp.isPressed()) {
				// Screen Y is flipped to count up from the bottom, the same way the rectangle's Y
				// is compared.
				int x = mp.getScreenX(), y = Gdx.graphics.getHeight()-mp.getScreenY();
				float center = control.getX()+control.getWidth()/2f;
				// Only presses within two of the platform's pixels per centimetre of the control's
				// horizontal center count. The first such press decides the pitch, and with none
				// the pitch stays 0.
				if(Math.abs(center-x) < 2*Gdx.graphics.getPpcX()) {
					if(y < control.getY()) {
						pitch = -1;
						break;
					} else if(y < control.getY()+control.getHeight()) {
						pitch = 0;
						break;
					} else {
						pitch = 1;
						break;
					}
				}
			}
		}
			
		
		//set stuff
		ctrl.setPitch(pitch);
	}
}
