package com.pridalix.msa.input;

import com.badlogic.gdx.Gdx;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Player;

/**Maps the Y-axis of the accelerometer to steering and the Z axis to pitch.
 * 
 *
 */
public class AccelerometerController implements Updatable {
	/**accelerometer Z value taken as the center pitch position*/
	private float pitchCenter = 6.5f;
	
	private Player ctrl; 
	
	/**Constructs the used AccelerometerControlled
	 * @param ctrl
	 */
	public AccelerometerController(Player ctrl) {
		this.ctrl = ctrl;
	}

	@Override
	public void update(GameContext context) {		
		//check z for pitch
		float pitch = Gdx.input.getAccelerometerZ() - pitchCenter;
		// Dead zone of ±1 around pitchCenter. For example, Z 8.0 gives 1.5 and becomes 1, while Z
		// 6.0 gives -0.5 and becomes 0.
		if(pitch < -1) pitch = -1;
		else if(pitch <= 1) pitch = 0;
		else pitch = 1;
		
		//check y for roll
		float roll = Gdx.input.getAccelerometerY();
		// Small tilts give ±1, and tilts beyond ±2 jump to ±4.
		if(roll < -2) roll = -4;
		else if(roll < -1) roll = -1;
		else if(roll <= 1) roll = 0;
		else if(roll <= 2) roll = 1;
		else roll = 4;
		
		// Steering wins, so pitch is dropped while rolling.
		if(roll != 0) pitch = 0;
		
		//set stuff
		ctrl.setRotation(roll);
		ctrl.setPitch(pitch);
	}
}
