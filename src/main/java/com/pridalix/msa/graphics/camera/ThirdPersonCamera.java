/*
 * Orbits a followed target. An internal camera circles the origin at a clamped distance, and each
 * update copies it to the rendered camera and moves it onto the target. Rotation comes from held
 * arrow keys, touch pans gathered between updates, decaying fling speed and fixed spin rates.
 * Pinch gestures and the plus and minus keys change the distance. The target is a position
 * provider, or else a transform provider whose full world transform or only its translation is
 * applied, and pitch keeps restrictAngle degrees away from straight up or down.
 */
package com.pridalix.msa.graphics.camera;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.PositionProvider;
import com.pridalix.msa.core.TransformProvider;

public class ThirdPersonCamera extends GameCameraAdapter implements InputProcessor {
	/**
	 * When true the whole world transform is applied, so the camera turns with the object; when
	 * false it only follows the object's translation.
	 */
	protected boolean toObjectWorld = true;
	protected com.badlogic.gdx.graphics.PerspectiveCamera zeroCam;
	protected PositionProvider pp;
	protected TransformProvider tp;
	protected GestureDetector gesture;
	/**
	 * Scratch vector, reused for the pitch axis to avoid allocating one each frame.
	 */
	protected Vector3 tmp;
	protected float maxDistance,minDistance;
	protected float zoomValue = 60;
	protected float restrictAngle = 0f;
	
	/**
	 * Rates from held keys: keyDown adds and keyUp subtracts the same amount, so each returns to
	 * zero on release.
	 */
	private float currentUp = 0, currentRight = 0, currentZoom = 0;
	/**
	 * cumulative* holds pan movement as screen fractions and is cleared on every update. fixed* is
	 * a constant spin rate, and velocity* is the fling speed, which decays over time.
	 */
	private float cumulativeUp = 0, cumulativeRight = 0, fixedUp = 0, fixedRight = 0, velocityUp = 0, velocityRight = 0;


	/**
	 * Leaves both pp and tp null, so a subclass must assign one before update, which reads tp
	 * whenever pp is null.
	 */
	protected ThirdPersonCamera(float initialDistance) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		tmp = new Vector3();
		setup(initialDistance);
	}
	
	/**
	 * Follows the position of the given provider.
	 * @param pp
	 */
	public ThirdPersonCamera(PositionProvider pp,float initialDistance) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		tmp = new Vector3();
		this.pp = pp;
		setup(initialDistance);
	}
	
	
	
	public ThirdPersonCamera(TransformProvider tp,float initialDistance,boolean toObjectWorld) {
		super(new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight()));
		tmp = new Vector3();
		this.tp = tp;
		this.toObjectWorld = toObjectWorld;
		setup(initialDistance);
	}
	
	private void setup(float initialDistance){
		zeroCam = new com.badlogic.gdx.graphics.PerspectiveCamera(56, Gdx.graphics.getWidth(),Gdx.graphics.getHeight());
		setRestrictAngle(5);
		// 30 degrees in radians
		float angle = 0.5235988f;
		// Distance limits are half and double the start distance: for 10 the range is 5 to 20.
		this.minDistance = initialDistance/2;
		this.maxDistance = initialDistance*2;
		// Starts 30 degrees above the horizontal plane, on the negative z side. For an
		// initialDistance of 10 the position is (0, 5, -8.66).
		zeroCam.position.set(0,(float)(Math.sin(angle)*initialDistance),-(float)(Math.cos(angle)*initialDistance));
		zeroCam.lookAt(0, 0, 0);
		
		gesture = new GestureDetector( new GestureDetector.GestureAdapter(){
			float initialZoom;
			
			@Override
			public boolean pan(float x, float y, float deltaX, float deltaY) {
				// A drag across the full viewport adds 1.0, which update turns into 180 degrees.
				cumulativeUp += deltaY / read().viewportHeight;
				cumulativeRight += deltaX / read().viewportWidth;
				return false;
			}

			@Override
			public boolean touchDown(float x, float y, int pointer, int button) {
				// When a second finger goes down, the distance at that moment is stored so a pinch
				// scales from it.
				if(pointer > 0) initialZoom = getZoom();
				return false;
			}
			
			
			
			@Override
			public boolean fling(float velocityX, float velocityY, int button) {
				velocityUp = velocityY / Gdx.graphics.getHeight();
				// Horizontal fling speed is normalized by the screen height, then scaled by the
				// viewport's height-to-width ratio.
				velocityRight = velocityX / Gdx.graphics.getHeight() * read().viewportHeight / read().viewportWidth;
				return false;
			}

			@Override
			public boolean zoom(float initialDistance, float distance) {
				float diag = (float) Math.sqrt((Gdx.graphics.getWidth()*Gdx.graphics.getWidth()) + 
						(Gdx.graphics.getHeight()*Gdx.graphics.getHeight()));
				float delta = (initialDistance - distance);
				// Spreading the fingers makes delta negative and shrinks the distance. With a
				// 1000-pixel diagonal, spreading by 125 pixels gives fac = 2^-1, so a distance of
				// 20 becomes 10, then clamped.
				float fac = (float)Math.pow(2, 8*delta/diag);
				ThirdPersonCamera.this.zoom(initialZoom*fac);
				return false;
			}
		});
	}
	
	public void setMinDistance(float minDistance) {
		this.minDistance = minDistance;
	}
	
	public void setMaxDistance(float maxDistance) {
		this.maxDistance = maxDistance;
	}
	
	public boolean isToObjectWorld() {
		return toObjectWorld;
	}
	
	public void setRestrictAngle(float restrictAngle) {
		this.restrictAngle = restrictAngle;
	}
	
	public void zoom(float zoom){
		// Clamped to the distance limits; setZoom below applies the value unclamped.
		zoom = Math.max(zoom, minDistance);
		zoom = Math.min(zoom, maxDistance);
		zeroCam.position.nor().scl(zoom);
	}
	
	public ThirdPersonCamera setZoom(float zoom){
		zeroCam.position.nor().scl(zoom);
		return this;
	}
	
	public float getZoom(){
		// The distance from the orbit center, since the internal camera circles the origin.
		return zeroCam.position.len();
	}
	
	public ThirdPersonCamera setFixedRight(float fixedRight) {
		this.fixedRight = fixedRight;
		return this;
	}
	
	public ThirdPersonCamera setFixedUp(float fixedUp) {
		this.fixedUp = fixedUp;
		return this;
	}

	@Override
	public void update(GameContext context) {
		float delta = context.getRealTimeDelta();
		// Rates are multiplied by delta and pans added once, then times 180 gives degrees. A held
		// key turns 180 degrees per second, and fixedUp = 90 turns 45 degrees per second.
		float totalUp = ((velocityUp + fixedUp/360 + currentUp) * delta + cumulativeUp) * 180;
		float totalRight = ((velocityRight + fixedRight/360 + currentRight) * delta + cumulativeRight) * 180;
		// A held zoom key changes the distance by a factor of 1 + 2 * delta per frame.
		float totalZoom = currentZoom * delta * 2;
		cumulativeUp = cumulativeRight = 0;
		
		// The fling decays at rate 4 per second and is cut to zero below 0.1, so it ends instead
		// of drifting forever.
		velocityRight -= 4 * velocityRight * delta;
		velocityUp -= 4 * velocityUp * delta;
		
		if(Math.abs(velocityRight) < 0.1f) velocityRight = 0;
		if(Math.abs(velocityUp) < 0.1f) velocityUp = 0;
		
		// The angle between the view direction and +Y, in degrees: 0 looks straight up, 180
		// straight down. The checks below trim totalUp to keep it within the bounds, so with
		// restrictAngle 5, camUp 10 and totalUp -8, totalUp becomes -5.
		float camUp = (float) (Math.acos(zeroCam.direction.y) / Math.PI * 180);
		if(totalUp < 0){
			if(camUp + totalUp < restrictAngle) totalUp = restrictAngle - camUp;
		}
		if(totalUp > 0){
			if(camUp + totalUp > 180 - restrictAngle ) totalUp = (180 - restrictAngle) - camUp;
		}
		
		// The horizontal right axis (direction x up with y dropped) is used for pitch, and world Y
		// is used for yaw, both about the origin.
		tmp.set(zeroCam.direction).crs(zeroCam.up).y = 0f;
		zeroCam.rotateAround(Vector3.Zero, tmp.nor(),-totalUp);
		zeroCam.rotateAround(Vector3.Zero, Vector3.Y,-totalRight);

		float l = zeroCam.position.len() * (1+totalZoom);
		l = Math.max(l, minDistance);
		l = Math.min(l, maxDistance);
		zeroCam.position.nor().scl(l);
		
		// manipulate() marks the camera dirty, so super.update recomputes the matrices after the
		// copy and translation.
		Camera cam = manipulate();
		cam.direction.set(zeroCam.direction);
		cam.position.set(zeroCam.position);
		cam.up.set(zeroCam.up);
		
		//ObjectPos daruf translieren
		//ObjectWorld translieren
		if(pp!=null){
			cam.translate(pp.getPosition());
		}else{
			Matrix4 world = tp.getWorldTransform();
			if(toObjectWorld){
				cam.transform(world);
			}else{
				// Elements 12, 13 and 14 of libGDX's column-major matrix values hold the
				// translation.
				cam.translate(world.getValues()[12],world.getValues()[13],world.getValues()[14]);
			}
		}
		
		super.update(context);
	}

	@Override
	public boolean keyDown(int keycode) {
		if(keycode == Keys.UP) currentUp += 1;
		if(keycode == Keys.DOWN) currentUp -= 1;
		if(keycode == Keys.RIGHT) currentRight += 1;
		if(keycode == Keys.LEFT) currentRight -= 1;
		if(keycode == Keys.PLUS || keycode == Keys.EQUALS) currentZoom -= 1;
		if(keycode == Keys.MINUS) currentZoom += 1;
		// Every key handler returns false, so the event also reaches other input processors.
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {
		if(keycode == Keys.UP) currentUp -= 1;
		if(keycode == Keys.DOWN) currentUp += 1;
		if(keycode == Keys.RIGHT) currentRight -= 1;
		if(keycode == Keys.LEFT) currentRight += 1;
		if(keycode == Keys.PLUS || keycode == Keys.EQUALS) currentZoom += 1;
		if(keycode == Keys.MINUS) currentZoom -= 1;
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return gesture.touchDown(screenX, screenY, pointer, button);
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return gesture.touchUp(screenX, screenY, pointer, button);
	}



	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return gesture.touchDragged(screenX, screenY, pointer);
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {
		return false;
	}

	@Override
	public String toString() {
		return "3rd";
	}

	
	

}
