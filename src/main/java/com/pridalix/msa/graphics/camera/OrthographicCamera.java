/*
 * Game camera backed by a libGDX orthographic camera with the given viewport size.
 */
package com.pridalix.msa.graphics.camera;

/**
 * ein 2d
 */
public class OrthographicCamera extends GameCameraAdapter {

	public OrthographicCamera(float vpWidth,float vpHeight) {
		super(new com.badlogic.gdx.graphics.OrthographicCamera(vpWidth, vpHeight));
	}



}
