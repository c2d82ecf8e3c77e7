package com.pridalix.msa.input;

import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Player;

/**Maps the given up and down keys to ascending and descending pitch of the left or right wing.
 * 
 *
 */
public class KeyWingController implements Updatable {
	
	private CurrentInputMap inputs;
	private Player ctrl; 
	private boolean leftWing;
	private int upCode, downCode;

	public KeyWingController(CurrentInputMap inputs, Player ctrl, boolean leftWing, int upCode, int downCode) {
		this.inputs = inputs;
		this.ctrl = ctrl;
		this.leftWing = leftWing;
		this.upCode = upCode;
		this.downCode = downCode;
	}

	@Override
	public void update(GameContext context) {
		float y = 0;
		// Holding both keys cancels out to 0, so y is always -1, 0 or 1.
		if(inputs.isPressed(downCode)) y-=1;
		if(inputs.isPressed(upCode)) y+=1;
		
		// Only the chosen wing is written; the other wing is left untouched.
		if(leftWing) ctrl.setLeftWingPitch(y);
		else ctrl.setRightWingPitch(y);
	}

}
