/*
 * Wraps a libGDX camera and exposes its matrices, frustum and vectors through GameCamera, while
 * delaying camera.update() until it is needed. A dirty flag makes update(context) recompute the
 * matrices once and then clear the flag. The flag is set by the constructor, by manipulate() and
 * by a window size change, and forceUpdates makes every call recompute. Subclasses edit the camera
 * through manipulate() and then call super.update so their edits reach the matrices.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.pridalix.msa.core.GameContext;

public class GameCameraAdapter extends InputAdapter implements GameCamera {
	private boolean forceUpdates = false;
	/**
	 * True when the camera fields have changed since the last camera.update().
	 */
	private boolean dirty;
	private Camera camera;
	protected boolean autoAdaptViewport = true;
	
	public GameCameraAdapter(Camera camera) {
		this.camera = camera;
		this.dirty = true;
		// Defaults that subclasses may override after construction, as several do with near.
		camera.near = 1f;
		camera.far = 10000f;
	}
	
	@Override
	public void update(GameContext context) {
		// Keeps the viewport equal to the window size and marks the camera dirty when it changes.
		if(autoAdaptViewport && (camera.viewportWidth!=Gdx.graphics.getWidth() || camera.viewportHeight != Gdx.graphics.getHeight())){
			camera.viewportWidth = Gdx.graphics.getWidth();
			camera.viewportHeight = Gdx.graphics.getHeight();
			dirty=true;
		}
		if(dirty || forceUpdates) {
			camera.update();
			dirty=false;
		}
	}

	/** 
	 * aspect ratio correction
	 */
	protected void correctAspectRatio(){
		// Enlarges one side to match the window aspect and never shrinks either side: a 100x100
		// viewport in a 200x100 window becomes 200x100.
		if(camera.viewportWidth/camera.viewportHeight < (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight()){
			camera.viewportWidth = (float)Gdx.graphics.getWidth() / Gdx.graphics.getHeight() * camera.viewportHeight;
		}
		if(camera.viewportWidth/camera.viewportHeight > (float)Gdx.graphics.getWidth()/Gdx.graphics.getHeight()){
			camera.viewportHeight = (float)Gdx.graphics.getHeight() / Gdx.graphics.getWidth() * camera.viewportWidth;
		}
	}
	
	@Override
	public void dispose() {
	}

	public void forceUpdates(boolean forceUpdate) {
		this.forceUpdates = forceUpdate;
	}
	
	@Override
	public boolean isPerspektive() {
		return camera instanceof com.badlogic.gdx.graphics.PerspectiveCamera;
	}
	
	/** liest die aktuelle Kameramatrix aus */
	public Camera read() {
		// Does not mark the camera dirty, so changes made through it take effect only after
		// another dirty mark or while forceUpdates is on.
		return camera;
	}

	/** liest die aktuelle Kameramatrix aus UND markiert die Kamera als schmutzig (obwohl evtl. nichts geändert wurde) */
	public Camera manipulate() {
		dirty=true;
		return camera;
	}

	@Override
	public Camera getCamera() {
		return camera;
	}

	@Override
	public Matrix4 getProjection() {
		// These getters return the live camera objects, which reflect the last camera.update().
		return camera.projection;
	}

	@Override
	public Matrix4 getView() {
		return camera.view;
	}

	@Override
	public Frustum getFrustum() {
		return camera.frustum;
	}

	@Override
	public Matrix4 getProjectionView() {
		return camera.combined;
	}

	@Override
	public Vector3 getDirection() {
		return camera.direction;
	}

	@Override
	public Vector3 getUp() {
		return camera.up;
	}
	
	

	@Override
	public Vector3 getPosition() {
		return camera.position;
	}

	public void updateCamera() {
		// Recomputes at once whatever the dirty flag says, and leaves the flag unchanged.
		camera.update();
	}

	@Override
	public Ray getPickRay(float x, float y) {
		return camera.getPickRay(x, y);
	}


	
}
