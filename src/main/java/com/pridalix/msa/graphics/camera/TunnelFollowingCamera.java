/*
 * Chases a tunnel object from behind. The camera sits offset.x segment lengths behind the
 * reference along the tunnel x axis, and the tunnel deformation turns that point into world space.
 * Each update turns the view direction toward the reference and, with followRotation, the up
 * vector toward the reference's up, each by at most maxAngle radians per second. quickAdapt lifts
 * that limit for direction only, and without followRotation up is world +Y.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.TunnelObject;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.utils.Utils;

/**
 * A simple camera suitable for tunnels, whose diameter is constant. Normally interpolates the orientation of the tunnel object quite fast and looks into looking direction. 
 * @see #setQuickAdapt(boolean)
 */
public class TunnelFollowingCamera extends GameCameraAdapter {

	boolean followRotation = true;
	
	public TunnelFollowingCamera(TunnelObject reference) {
		this(reference,true);
	}
	
	
	public TunnelFollowingCamera(TunnelObject reference,boolean followRotation) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		manipulate().near = 0.01f;
		// Starts out looking along the reference's forward axis.
		manipulate().direction.set(new Vector3(1,0,0).mul(reference.getOrientation()));
		this.reference = reference;
		this.followRotation=followRotation;
	}

	private float maxAngle = MathUtils.PI/2;
	/**
	 * x is measured in tunnel segment lengths, while y and z are passed on as tunnel coordinates
	 * unchanged.
	 */
	private Vector3 offset = new Vector3(defaultDistance,0,0);
	
	/** 
	 * distance, default is @see {@link #defaultDistance}
	 */
	public Vector3 getOffset() {
		return offset;
	}
	
	public static final float defaultDistance = 2;
	
	TunnelObject reference;
	Vector3 nv = new Vector3();
	Quaternion q = new Quaternion();

	public void setReference(TunnelObject reference) {
		this.reference = reference;
	}
	
	private boolean quickAdapt = false;
	
	public void setQuickAdapt(boolean quickAdapt) {
		this.quickAdapt = quickAdapt;
	}

	@Override
	public void update(GameContext context) {
		Tunnel tunnel = context.getTunnel();
		
		Camera cam = manipulate();
		// Reference at x = 50, segment length 1 and offset.x 2 give a tunnel x of 48.
		Vector3 tv = new Vector3(reference.getTunnelPosition().x - tunnel.getDeformation().getSegmentLengthInTunnelX()*offset.x,offset.y,offset.z);
		cam.position.set(tunnel.getDeformation().displace(tv,cam.position));
		
		float angle;
		// Turns the per-second limit into a per-frame one: at 60 fps, pi/2 * 1/60 is about 0.026
		// rad.
		float maxAngle = this.maxAngle*context.getRealTimeDelta();
		
		nv.set(reference.getPosition()).sub(cam.position).nor();
		angle = (float)Math.acos(cam.direction.dot(nv));
		if(angle > maxAngle){
			q.setFromCross(cam.direction,nv);
			// exp(t) on a unit rotation scales its angle by t, so the turn is cut to maxAngle;
			// with quickAdapt it turns the full angle at once.
			if(!quickAdapt) q.exp(maxAngle/angle);
			cam.direction.mul(q);
		}else cam.direction.set(nv);

		if(followRotation){
			Utils.computeUp(reference.getOrientation(), nv);
			angle = (float)Math.acos(cam.up.dot(nv));
			if(angle > maxAngle){
				// The up turn is always limited, even when quickAdapt is on.
				q.setFromCross(cam.up,nv).exp(maxAngle/angle);
				cam.up.mul(q);
			}else cam.up.set(nv);
		}else{
			cam.up.set(0,1,0);
		}
		// Makes up perpendicular again to the new direction.
		cam.normalizeUp();
		
		super.update(context);
	}


	@Override
	public String toString() {
		return "1st";
	}

	/**
	 * delivers the distance in world coordinates
	 * @return
	 */
	public float getWorldDistance() {
		// Returns offset.x as is, the same value update multiplies by the segment length.
		return offset.x;
	}


	


}
