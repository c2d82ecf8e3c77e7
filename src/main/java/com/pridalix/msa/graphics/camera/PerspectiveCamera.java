/*
 * Perspective game camera, built with a given field of view and viewport or at 56 degrees sized to
 * the window.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;

public class PerspectiveCamera extends GameCameraAdapter {

	public PerspectiveCamera(float fov,float w,float h) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(fov, w,h));
	}
	
	public PerspectiveCamera() {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56,Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
	}



}
