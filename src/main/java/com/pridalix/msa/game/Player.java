/*
 * Flies the player's craft through the tunnel. Each update maps the world position into tunnel
 * coordinates through the tunnel deformation and ends the run once the tunnel x reaches 1. It then
 * bounces the craft off the wall on contact, turns it toward the tunnel direction, applies roll
 * and pitch and adjusts the speed. Roll and pitch come from the wing inputs unless setRotation or
 * setPitch override them, and speed follows the distance from the axis unless fixedSpeed is set.
 * The vectors tmp1 to tmp3, q1 and dir are shared scratch, so a vector returned by getDirection or
 * getRight is overwritten by the next such call.
 */
package com.pridalix.msa.game;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.CurrentFloat;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.core.TunnelObject;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.graphics.models.MeshObject;
import com.pridalix.msa.graphics.models.builder.EnvelopeBuilder;
import com.pridalix.msa.utils.Utils;

public class Player extends MeshObject implements TunnelObject {
	private float initialSpeed = 4;
	private float helpFactor = 0.5f;
	private float minPitchFactor = 1.3f;
	private float maxPitchFactor = 1.8f;
	private float pitchFactor = 1.5f;
	private float rollFactor = 1;
	
	private float fastMoverTime;
	private float invincibleTime;
	
	private float minimalVelocity = 2;
	private float maximalVelocityByMode = 3.5f;
	private float fastMoverVelocity = 15f;
	
	private float leftWingPitch;
	private float rightWingPitch;
	
	private float deceleration = 1;
	private float acceleration = 1;
	
	private int totalEncryption = 5;
	private int currentEncryption = 5;

	private boolean autoPilot = false;
	
	private boolean finished = false;
	
	private int segment = 0;
	
	Vector3 dir = new Vector3();
	private Vector3 tmp1 = new Vector3();
	private Vector3 tmp2 = new Vector3();
	private Vector3 tmp3 = new Vector3();
	private Quaternion q1 = new Quaternion();
	
	private float rotation = Float.NaN;
	private float pitch = Float.NaN;
	
	private boolean fixedSpeed;
	
	private Login login;
	
	private CurrentFloat maxVelo;
	
	public Player (boolean fixedSpeed, CurrentFloat maxVelo, float maximalSpeed, float curvature) {
		super(EnvelopeBuilder.getInstance ().getTextureShader (),  EnvelopeBuilder.getInstance ().getMesh (), false, false);
		this.fixedSpeed = fixedSpeed;
		
		// Blends the pitch factor by curvature: 0 gives 1.3, 1 gives 1.8, 0.5 gives 1.55.
		pitchFactor = maxPitchFactor * curvature + (1 - curvature) * minPitchFactor;
		
		login = Management.getInstance().getDatabaseHelper().getLogin();
		
		// The login settings can invert the sign of the pitch and roll inputs.
		if(login.isSwitchPitch()) pitchFactor *= -1;
		
		if(login.isSwitchRoll()) rollFactor *= -1;
		

		// The minimum is 2/3.5 of the maximum, so a maximal speed of 3.5 gives 2, matching the
		// field defaults.
		minimalVelocity = maximalSpeed / 3.5f * 2;
		maximalVelocityByMode = maximalSpeed;
		this.maxVelo = maxVelo;
		
		
		initialSpeed = fixedSpeed ? maximalVelocityByMode : minimalVelocity;
		
		tunnelPosition = new Vector3(0, 0, 0);
		tunnelOrientation = new Quaternion();
		tunnelPositionInPlayerSpace = new Vector3(0, 0, 0);
		// Starts the momentum along +X, the local forward used by getDirection; update later turns
		// it onto the current forward direction.
		getMomentum().set(initialSpeed, 0, 0);
	}
	
	public Vector3 getDirection () {
		return dir.set(1, 0, 0).mul(getOrientation ()).nor();
	}
	
	public Vector3 getRight () {
		return dir.set(0, 0, 1).mul(getOrientation ()).nor();
	}
	
	public boolean isAutoPilot () {
		return autoPilot;
	}
	
	public void setAutoPilot (boolean autoPilot) {
		this.autoPilot = autoPilot;
	}
	
	public float getMinimalVelocity () {
		return minimalVelocity;
	}
	
	public float getMaximalVelocity (boolean adjustByCurrent, GameContext context) {
		if(adjustByCurrent) return maxVelo.getFloat(maximalVelocityByMode, context);
		return maximalVelocityByMode;
	}
	
	public int getTotalEncryption () {
		return totalEncryption;
	}
	
	public int getCurrentEncryption () {
		return currentEncryption;
	}

	@Override
	public void update (GameContext context) {
		// Once finished, update does nothing and render draws nothing.
		if(finished) return;
		TunnelDeformation d = context.getTunnel().getDeformation();
		// The segment index is kept between updates and is passed back with the position to get
		// the new one.
		segment = d.updateSegment (segment, position);
		d.getTunnelCoordinates (segment, position, tunnelPosition);
		
		// Trigger places tunnel x = p at segment numSegments*p, so x is the fraction of the tunnel
		// passed and 1 is its end.
		if(tunnelPosition.x >= 1) {
			finished = true;
			return;
		}
		
		if(autoPilot) {
			// Autopilot pins the position to the tunnel center for the current segment on each
			// update.
			position = d.getCenter(segment, position, position);
		}
		
		// The wall test uses tunnel y as distance from the axis with the wall at 1, and it runs
		// only when the bounding sphere reaches past that.
		if(tunnelPosition.y + getBoundingRadius() > 1) {
			Vector3 cen = d.getCenter(segment, position, tmp1);
			
			if(hitTest(cen)) {
				Vector3 dir = Utils.computeForward (getOrientation(), tmp2).nor();
				Vector3 n = tmp3.set(cen).sub(position).nor();
				// Reflects the forward direction off the wall: r = d - 2(d·n)n, where n points
				// from the craft toward the center.
				Vector3 ref = n.scl(dir.dot(n)).scl(-2).add(dir).nor();
								
				// The rotation that takes the old forward onto the reflected one is multiplied on
				// the left, so it acts in world space.
				Quaternion other = q1.setFromCross(dir, ref);
				getOrientation ().set(other.mul(getOrientation ()));
				
				
				// Pulls the craft toward the center by its overshoot; for y + radius = 1.1, the
				// offset from the center is scaled by 0.9.
				position.sub(cen).scl(1 - (tunnelPosition.y + getBoundingRadius() - 1)).add(cen);
				// Recomputes the tunnel coordinates because the position just moved.
				d.getTunnelCoordinates (segment, position, tunnelPosition);
				
				if(!fixedSpeed) {
					float vel = momentum.len();
					// A wall hit costs 30% of the speed but never drops it below the minimum: 3
					// becomes 2.1, while 2.5 would give 1.75 and is raised to 2.
					momentum.nor().scl(Math.max(getMinimalVelocity(), vel * 0.7f));
				}
				
				// Vibration, wall sound and red highlight happen only when the goal's handleEvent
				// returns false.
				if(!context.getMode().getGoal().handleEvent (context, new GameEvent(cen, GameEvent.GameEventType.HIT_WALL))) {
					if(login.isVibrate()) Gdx.input.vibrate (50);
					Management.getInstance().getSounds().playWall();
					
					context.getTunnel().highlight (Color.RED);
				}
			}
		}
		
		// During fast moving or autopilot, forward snaps fully onto the tunnel direction.
		// Otherwise, raising the rotation to the power helpFactor*delta turns only part of the
		// way; with delta 0.02 that is 1% of the angle.
		if(isFastMoving () || isAutoPilot ()) {
			Quaternion rot = q1.setFromCross(Utils.computeForward (getOrientation(), tmp1), d.getDirection (segment));
			getOrientation ().set(rot.mul(getOrientation ()));
		} else {
			Quaternion rot = q1.setFromCross(Utils.computeForward (getOrientation(), tmp1), d.getDirection (segment)).exp(helpFactor * context.getGameTimeDelta ());
			getOrientation ().set(rot.mul(getOrientation ()));
		}
		
		// orientation relative to the tunnel direction
		q1.setFromCross(d.getDirection (segment), Vector3.Z);
		// Stores the orientation relative to the tunnel by rotating the tunnel direction onto Z.
		tunnelOrientation.set (getOrientation ()).set(q1.mul(getOrientation()));
		
		
		float l = getMomentum().len();
		// Turns the momentum onto the current forward direction while keeping its length. This
		// uses the orientation from before this update's roll and pitch.
		Vector3 result = Utils.computeForward (getOrientation(), getMomentum());
		
		result.nor().scl(l);
		
		float roll = getRollPerSecond() * context.getGameTimeDelta();
		if(roll != 0) {
			// Up-to-right is a quarter turn about forward, and the power 2*roll/π scales it to
			// roll radians, so roll = π/2 gives the whole quarter turn.
			Quaternion roller = q1.setFromCross(Utils.computeUp (getOrientation(), tmp1), Utils.computeRight (getOrientation(), tmp2)).exp(2*roll / MathUtils.PI);
			getOrientation ().set(roller.mul(getOrientation ()));
		}
		
		float pitch = getPitchPerSecond() * context.getGameTimeDelta();
		if(pitch != 0) {
			// Same scaling as the roll, using up-to-forward, which turns about the right axis.
			Quaternion pitcher = q1.setFromCross(Utils.computeUp (getOrientation(), tmp1), Utils.computeForward (getOrientation(), tmp2)).exp(2*pitch / MathUtils.PI);
			getOrientation ().set(pitcher.mul(getOrientation ()));
		}

		if(fixedSpeed) {
			// Fixed speed sets the length to the current cap on every update, without easing.
			momentum.nor().scl(maxVelo.getFloat(maximalVelocityByMode, context));
		} else {
			float acc = computeAcceleration (tunnelPosition.y, context);
			if(acc != 0) {
				float vel = momentum.len();
				float f = isFastMoving () ? fastMoverVelocity : maxVelo.getFloat(maximalVelocityByMode, context);
				// New speed = delta*acc + speed, clamped between the minimum and the cap, where
				// the cap is 15 while fast moving. For example, 3 + 0.1*1 gives 3.1.
				momentum.nor().scl(MathUtils.clamp(context.getGameTimeDelta() * acc + vel, minimalVelocity, f));
			}
		}
		
				
		// acos gives only 0..π between the craft's up and the tunnel's up. The side test then maps
		// the other half to 2π - a, which covers the full circle.
		float a = (float)Math.acos (Utils.computeUp (getOrientation(), tmp1).dot (d.getUp (segment)));
		if(tmp2.set(d.getDirection (segment)).crs(d.getUp (segment)).dot(tmp1) < 0) {
			a = (float)(2 * Math.PI - a);
		}
		
		tunnelPositionInPlayerSpace.set (tunnelPosition);
		
		// Subtracts the roll angle from the angle around the axis and wraps the result into [0,
		// 2π]: z = 1 with a = 5 gives -4, which wraps to about 2.28.
		tunnelPositionInPlayerSpace.z -= a;
		if(tunnelPositionInPlayerSpace.z > 2 * Math.PI) tunnelPositionInPlayerSpace.z -= 2 * Math.PI;
		if(tunnelPositionInPlayerSpace.z < 0) tunnelPositionInPlayerSpace.z += 2 * Math.PI;
				
		// The timers go down by the frame time and may end slightly below zero, which still counts
		// as expired.
		if(invincibleTime > 0) invincibleTime -= context.getGameTimeDelta();
		if(fastMoverTime > 0) fastMoverTime -= context.getGameTimeDelta();
	}
	
	@Override
	public int render (GameContext context) {
		return finished ? 0 : super.render (context);
	}

	public boolean isInvincible () {
		// Fast moving always implies invincible.
		return invincibleTime > 0 || isFastMoving();
	}
	public boolean isFastMoving () {
		return fastMoverTime > 0;
	}
	
	public void decrypt () {
		// Encryption stays within 0..totalEncryption; isDecrypted is true at 0.
		currentEncryption = Math.max(currentEncryption - 1, 0);
	}
	
	public void encrypt () {
		currentEncryption = Math.min(currentEncryption + 1, totalEncryption);
	}
	
	public boolean isAcceleration (float distance) {
		if(isInvincible()) return true;
		// -x/sqrt(1+x²) falls smoothly from 1 to -1, so the value runs from acceleration down to
		// -deceleration and crosses 0 at distance 0.8. With both set to 1, this returns true for
		// any distance up to 0.8.
		float x = (distance - 0.8f) * 10;
		return ((float)(-x / Math.sqrt(1 + x*x)) / 2 + 0.5f) * (acceleration + deceleration) - deceleration >= 0;
	}
	
	public float computeAcceleration (float distance, GameContext context) {
		if(isInvincible()) {
			return acceleration;
		} else {
			// Same curve as isAcceleration but centred at 0.5: distance 0 gives about +0.98, 0.5
			// gives 0 and 1 gives about -0.98.
			float x = (distance - 0.5f) * 10;
			float re = ((float)(-x / Math.sqrt(1 + x*x)) / 2 + 0.5f) * (acceleration + deceleration) - deceleration;
			float vel = momentum.len();
			// Gives no acceleration when the speed already sits at the bound it would push
			// against, whether the minimum, the mode cap or the fast-mover cap.
			if(vel <= minimalVelocity && re < 0)
				re = 0;
			else if(!isFastMoving () && vel >= maxVelo.getFloat(maximalVelocityByMode, context) && re > 0)
				re = 0;
			else if(isFastMoving () && vel >= fastMoverVelocity && re > 0)
				re = 0;
			
			return re;
		}
	}
	
	private boolean hitTest (Vector3 center) {
		// Takes points 0.1 ahead of and behind the origin in model space, moved to world space,
		// and reports a hit when either lies more than distance 1 from the center.
		return
				tmp2.set(-0.1f, 0, 0).mul(getWorldTransform ()).dst2(center) > 1 ||
				tmp2.set(+0.1f, 0, 0).mul(getWorldTransform ()).dst2(center) > 1;
	}

	/**
	 * These fields are updated in place by update, so the getters return the same live objects
	 * each time.
	 */
	private Vector3 tunnelPosition;
	private Quaternion tunnelOrientation;
	private Vector3 tunnelPositionInPlayerSpace;
	
	@Override
	public Vector3 getTunnelPosition() {
		return tunnelPosition;
	}

	public Quaternion getTunnelOrientation() {
		return tunnelOrientation;
	}
	
	public Vector3 getTunnelPositionInPlayerSpace() {
		return tunnelPositionInPlayerSpace;
	}
	
	public float getLeftWingPitch() {
		return leftWingPitch;
	}
	
	public void setLeftWingPitch(float leftWingPitch) {
		this.leftWingPitch = leftWingPitch;
		// Setting a wing pitch clears the rotation and pitch overrides, so the wing inputs take
		// effect again.
		rotation = Float.NaN;
		pitch = Float.NaN;
	}
	
	public float getRightWingPitch() {
		return rightWingPitch;
	}
	
	public void setRightWingPitch(float rightWingPitch) {
		this.rightWingPitch = rightWingPitch;
		rotation = Float.NaN;
		pitch = Float.NaN;
	}
	
	public void setRotation (float rotation) {
		this.rotation = rotation;
	}
	
	public void setPitch (float pitch) {
		this.pitch = pitch;
	}
	
	public float getRollPerSecond() {
		// NaN means no override; a value set by setRotation is used until a wing setter clears it.
		return !Float.isNaN(rotation) ? rotation * rollFactor : getRollPerSecond (leftWingPitch, rightWingPitch);
	}
	
	public float getPitchPerSecond() {
		return !Float.isNaN(pitch) ? pitch * pitchFactor : getPitchPerSecond (leftWingPitch, rightWingPitch);
	}
	
	public float getRollPerSecond(float leftWingPitch, float rightWingPitch) {
		// Roll is the squared wing difference with its sign kept: left 0.5 with right -0.5 gives
		// 1*rollFactor.
		return (leftWingPitch - rightWingPitch) * (leftWingPitch - rightWingPitch) * Math.signum(leftWingPitch - rightWingPitch) * rollFactor;
	}
	
	public float getPitchPerSecond(float leftWingPitch, float rightWingPitch) {
		// Pitch applies only when both wings share a sign. It uses the squared value of the wing
		// closer to zero, so -0.4 and -0.8 give +0.16*pitchFactor, and both positive gives a
		// negative pitch.
		if(leftWingPitch < 0 && rightWingPitch < 0)
			return Math.max(leftWingPitch, rightWingPitch) * Math.max(leftWingPitch, rightWingPitch) * pitchFactor;
		else if(leftWingPitch > 0 && rightWingPitch > 0)
			return -Math.min(leftWingPitch, rightWingPitch) * Math.min(leftWingPitch, rightWingPitch) * pitchFactor;
		else return 0;
	}
		
	public float getVelocityAsFraction (boolean adjustCurrent, GameContext context) {
		// With a minimum of 2, a maximum of 3.5 and a speed of 2.75, the fraction is 0.5, clamped
		// to 0..1.
		return MathUtils.clamp((getMomentum().len() - getMinimalVelocity()) / (getMaximalVelocity(adjustCurrent, context) - getMinimalVelocity()), 0, 1);
	}
	
	public void setInvincibleTime (float invincibleTime) {
		this.invincibleTime = invincibleTime;
	}
	
	public float getInvincibleTime () {
		return invincibleTime;
	}
	
	public void setFastMoverTime (float fastMoverTime) {
		this.fastMoverTime = fastMoverTime;
	}
	
	public float getFastMoverTime () {
		return fastMoverTime;
	}
	
	public boolean isDecrypted () {
		return currentEncryption == 0;
	}
}
