/*
 * Each update scans the tracked pointers and sets either the left or the right wing's pitch, as
 * chosen by leftWing. In crisp mode, the default, the first press near the control's horizontal
 * center picks -1, 0 or 1 by whether its flipped Y lies below, inside or above the rectangle.
 * Otherwise a press's first position is stored per pointer, and later frames turn its vertical
 * drag into a squared pitch.
 */
package com.pridalix.msa.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Player;

/**Maps touches below, inside and above the control area to descending, neutral and ascending pitch
 * of the left or right wing.
 * 
 *
 */
public class TouchWingController implements Updatable {
	/**
	 * Slot i holds pointer i's starting position, where an x of -1 means none is recorded. Only
	 * indices below getNumPointers are read.
	 */
	private Vector2 startPointer[] = new Vector2[32]; 
	
	private CurrentInputMap inputs;
	private Player ctrl; 
	private boolean leftWing;
	private Rectangle control;
	
	boolean crisp = true;
	
	/**Linear sensitivity of control type
	 * 
	 */
	private float sensitivity = 0.1f;

	public TouchWingController(CurrentInputMap inputs, Player ctrl, boolean leftWing, Rectangle control) {
		this.inputs = inputs;
		this.ctrl = ctrl;
		this.leftWing = leftWing;
		this.control = control;
		for(int i = 0; i < startPointer.length; i++) startPointer[i] = new Vector2(-1, -1);
	}

	@Override
	public void update(GameContext context) {
		float pitch = 0;
		
		for(int i = 0; i < inputs.getNumPointers(); i++) {
			CurrentInputMap.MousePointer mp = inputs.getMouse(i);
			if(mp.isPressed()) {
				if(crisp) {
					int x = mp.getScreenX(), y = Gdx.graphics.getHeight()-mp.getScreenY();
					float center = control.getX()+control.getWidth()/2f;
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
				} else {					
					if(startPointer[i].x == -1) {
						//set starting point
						startPointer[i].set(mp.getScreenX(), mp.getScreenY());
					} else {
						//set pitch
						int x = mp.getScreenX(), y = Gdx.graphics.getHeight()-mp.getScreenY();
						float center = control.getX()+control.getWidth()/2f;
						if(Math.abs(center-x) < 2*Gdx.graphics.getPpcX()) {
							// Drag is measured in centimetres and divided by sensitivity. At 0.1,
							// a downward drag of 0.05 cm gives 0.5, and pitch becomes -0.25.
							// Squaring softens small drags while keeping the sign. There is no
							// break, so the last qualifying pointer wins.
							float dist = MathUtils.clamp((mp.getScreenY()-startPointer[i].y)/Gdx.graphics.getPpcY()/sensitivity, -1, 1);
							pitch = -dist*dist*Math.signum(dist);
						}
					}
				}
			} else {
				// A release clears the start, so the next press records a fresh starting point
				// before it changes pitch.
				startPointer[i].set(-1,-1);
			}
			
		}
		if(leftWing) ctrl.setLeftWingPitch(pitch);
		else ctrl.setRightWingPitch(pitch);
	}

}
