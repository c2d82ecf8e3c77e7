/*
 * Places a 56-degree perspective camera at a world object's position and, on each update, aligns
 * its direction and up with the object's orientation, so the view is seen from the object itself.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.WorldObject;
import com.pridalix.msa.utils.Utils;

public class FirstPersonCamera extends GameCameraAdapter {

	private WorldObject person;
	
	/**
	 * ego shooter camera
	 * @param person
	 */
	public FirstPersonCamera(WorldObject person) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		this.person = person;
		// Overrides the base near plane of 1 so geometry right next to the object is not clipped.
		manipulate().near = 0.01f;
	}

	@Override
	public void update(GameContext context) {
		Camera cam = manipulate();
		Utils.computeForward(person.getOrientation(), cam.direction);
		Utils.computeUp(person.getOrientation(), cam.up);
		cam.position.set(person.getPosition());
		// manipulate() above marked the camera dirty, so the base class recomputes the matrices
		// every frame.
		super.update(context);
	}

	@Override
	public String toString() {
		return "1st";
	}


	
	
}
