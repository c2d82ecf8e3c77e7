package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.utils.VectorAnimator;

public class InterpolatingCamera extends GameCameraAdapter {

	private VectorAnimator posAni,dirAni,upAni;
	private GameCamera end;
	
	/**
	 * The current settings are used as the starting point, which interpolate to the end camera settings in the
	 * given time. Once the interpolation is finished, the end camera is set as the context camera.
	 * @param end
	 * @param aniTime
	 */
	public InterpolatingCamera(GameContext context,GameCamera end,float aniTime) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		
		//end input lesen
		end.update(context);
		
		// The end camera was updated first, so the animators aim at its current pose. The start
		// pose is copied from the context's current camera.
		Camera cam = manipulate();
		cam.near = 0.01f;
		cam.position.set(context.getCamera().getPosition());
		cam.direction.set(context.getCamera().getDirection());
		cam.up.set(context.getCamera().getUp());
		
		posAni = new VectorAnimator(getPosition(),end.getPosition(),context,aniTime);
		dirAni = new VectorAnimator(getDirection(),end.getDirection(),context,aniTime);
		upAni = new VectorAnimator(getUp(),end.getUp(),context,aniTime);
		this.end = end;
	}
	
	
	
	@Override
	public String toString() {
		return end.toString();
	}



	@Override
	public void update(GameContext context) {
		end.update(context);
		// Checks only the position animation, since all three animators share aniTime. The
		// handover applies from the next frame, and this frame still finishes the interpolation.
		if(posAni.isFinished()) context.setCamera(end);
		// Marked dirty every frame because the animators change the vectors.
		manipulate();
		posAni.update(context);
		upAni.update(context);
		dirAni.update(context);
		super.update(context);
	}

}
