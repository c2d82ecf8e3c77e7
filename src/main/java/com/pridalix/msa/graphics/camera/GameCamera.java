package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.math.collision.Ray;
import com.badlogic.gdx.utils.Disposable;
import com.pridalix.msa.core.PositionProvider;
import com.pridalix.msa.core.Updatable;

/**
 * Every camera is also an input processor, so cameras driven by keys or gestures take input
 * directly.
 */
public interface GameCamera extends Disposable, Updatable,InputProcessor,PositionProvider {
	/**
	 * When true, the matrices are recomputed on every update, not only after a change or a resize.
	 */
	void forceUpdates(boolean forceUpdate);
	
	/** Projektion check */
	boolean isPerspektive();
	
	/** returns the base camera */
	Camera getCamera();
	
	/** returns the projection matrix */
	Matrix4 getProjection();
	
	/** returns the view matrix */
	Matrix4 getView();
	
	/** returns the combined matrix */
	Matrix4 getProjectionView();
	
	/** return the frustum */
	Frustum getFrustum();
	
	/** returns the direction vector */
	Vector3 getDirection();
	
	/** returns the up vector */
	Vector3 getUp();
	
	/** liest einen Ray aus */
	Ray getPickRay(float x,float y);
}
