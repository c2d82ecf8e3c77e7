/*
 * Draws a 3D scene of one mesh shown twice as two mirrored walls, seven viruses and an envelope,
 * all moved by VectorAnimator objects in the dynamics list. show() must run first: it builds the
 * transforms, bounding planes, random source, context, envelope, camera and frustum that every
 * other method uses. Each render() updates the context and physics, then steps every animator and
 * drops finished ones, then draws. startVirusAndEnvelopes() starts the looping motion.
 * animateToGame() flies the camera forward, then hands off through a callback.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.Frustum;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Plane;
import com.badlogic.gdx.math.Quaternion;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.DynamicUpdatable;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Envelope;
import com.pridalix.msa.game.Virus;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.graphics.camera.PerspectiveCamera;
import com.pridalix.msa.graphics.models.builder.ServerBuilder;
import com.pridalix.msa.graphics.models.shader.ShaderSetup;
import com.pridalix.msa.physics.PhysicsController;
import com.pridalix.msa.utils.Utils;
import com.pridalix.msa.utils.VectorAnimator;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class ServerScreen implements MsaScreen {

	/**
	 * List whose additions are deferred to the render thread.
	 */
	static class DeferredAddList extends LinkedList<DynamicUpdatable> {
		/**
		 * add() queues the element with Gdx.app.postRunnable, so it joins the list on a later pass
		 * of the render thread rather than while render() is walking the list with an iterator.
		 */
		private DeferredAddList() {
		}

		@Override
		public boolean add(final DynamicUpdatable updatable) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					DeferredAddList.super.add(updatable);
				}
			});
			// Returns true before the element is really in the list, so size() and contains()
			// don't show it until the posted runnable has run.
			return true;
		}
	};

	/**
	 * The array has a fixed length of 7. render() treats a null first slot as "not started yet".
	 */
	private Virus[] viruses = new Virus[7];

	private GameContext context;

	private PhysicsController physics = new PhysicsController();

	private Array<Updatable> updatables = new Array<>();

	/**
	 * Declared as a DeferredAddList, so every add through this field is deferred, while removals
	 * in render() through the iterator take effect at once.
	 */
	private LinkedList<DynamicUpdatable> dynamics = new DeferredAddList();

	private Mesh mesh;

	private ShaderSetup shader;

	private Matrix4 left, right;

	/**
	 * These planes fence in spawn points: createVisiblePoint keeps only points in front of the
	 * left plane and behind the right one.
	 */
	private Plane planeLeft, planeRight;

	private Random rnd;

	private Envelope envelope;

	private Frustum frustum;

	private MsaGame game;

	public ServerScreen(MsaGame game) {
		this.game = game;
	}

	@Override
	public void setHidden(boolean hidden) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#resize(int, int)
	 */
	@Override
	public void resize(int width, int height) {
	}

	/**
	 * x and y are uniform in [-3.5, 3.5) and z is fixed at -2. A draw is rejected if either |x| or
	 * |y| is below 0.5, so x = 0.2 forces a retry.
	 */
	private void resetEnvelope() {
		do {
			envelope.getPosition().set(rnd.nextFloat() * 7 - 3.5f, rnd.nextFloat() * 7 - 3.5f, -2);
		} while (Math.abs(envelope.getPosition().x) < 0.5f || Math.abs(envelope.getPosition().y) < 0.5f);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#show()
	 */
	@Override
	public void show() {
		// Each wall is translated, turned 115° about y (negative for the left one) and scaled by
		// 100. The two transforms mirror each other across the x axis.
		right = new Matrix4(new Vector3(-40f, 0, 105f), new Quaternion().setFromAxis(0f, 1f, 0f, 115f), new Vector3(
				100f, 100f, 100f));
		left = new Matrix4(new Vector3(40f, 0f, 100f), new Quaternion().setFromAxis(0f, 1f, 0f, -115f), new Vector3(
				100f, 100f, 100f));
		// Each normal is local +z carried through the wall transform. Plane normalizes it, so the
		// scale of 100 doesn't affect the distances of 40 and -40.
		planeLeft = new Plane(new Vector3(0, 0, 1f).rot(left), 40f);
		planeRight = new Plane(new Vector3(0, 0, 1f).rot(right), -40f);
		rnd = new Random();
		context = new GameContext(null, null, null, null, game);
		mesh = ServerBuilder.getInstance().getMesh();
		shader = ServerBuilder.getInstance().getMatrixShader();
		// set up testing envelope
		envelope = new Envelope();
		envelope.getScale().scl(10f);
		resetEnvelope();

		// The camera sits at the origin looking down +z. The frustum is taken from it only once,
		// so later camera motion does not change which spawn points count as visible.
		PerspectiveCamera cam = new PerspectiveCamera();
		cam.manipulate().position.set(0f, 0f, 0f);
		cam.manipulate().direction.set(0f, 0f, 1f);
		cam.manipulate().far = 500f;
		cam.update(context);

		context.setCamera(cam);
		frustum = new Frustum();
		frustum.update(cam.getCamera().invProjectionView);
	}

	/**
	 * Needs show() to have run first. The envelope flies 200 units along +z in each cycle. On
	 * finishing, it is re-placed at z = -2, pushed back by d in [0, 100) and sent 200 + d further,
	 * so every cycle ends at z = 198.
	 */
	public void startVirusAndEnvelopes() {
		dynamics.add(new VectorAnimator(envelope.getPosition(), new Vector3(envelope.getPosition()).add(0f, 0f, 200f),
				context, 3f).setFinishedCallback(new Callback<VectorAnimator>() {

			@Override
			public void callback(VectorAnimator animator) {
				resetEnvelope();
				float d = rnd.nextFloat() * 100;
				envelope.getPosition().z -= d;
				animator.continueAnimate(new Vector3(envelope.getPosition()).add(0f, 0f, 200 + d), 3f);
			}
		}));
		// Shared by all virus animators. Each time one finishes, it picks a fresh visible point
		// and passes the hop length as the second argument, so longer hops get a larger value.
		Callback<VectorAnimator> cont = new Callback<VectorAnimator>() {

			@Override
			public void callback(VectorAnimator animator) {
				
				Vector3 t = createVisiblePoint(new Vector3());
				animator.setInterpolation(Interpolation.exp5);
				animator.continueAnimate(t, t.dst(animator.getVector()));
			}
		};
		for (int i = 0; i < viruses.length; i++) {
			viruses[i] = new Virus();
			createVisiblePoint(viruses[i].getPosition());
			// Every virus starts at (0, 0, 100). Its first hop to a visible point uses a random
			// value in [1, 5) with exp5Out easing.
			viruses[i].getPosition().set(0, 0, 100);
			Vector3 t = createVisiblePoint(new Vector3());
			dynamics.add(new VectorAnimator(viruses[i].getPosition(), t, context, rnd.nextFloat() * 4f + 1f)
					.setFinishedCallback(cont)
					.setInterpolation(Interpolation.exp5Out));
		}
	}

	/**
	 * Overwrites and returns v: x and y are normal with spread 2, z is uniform in [1, 11). It
	 * resamples until the point lies in the frustum and between the two walls.
	 */
	private Vector3 createVisiblePoint(Vector3 v) {
		do {
			v.set(normal(rnd) * 2f, normal(rnd) * 2f, rnd.nextFloat() * 10f + 1f);
		} while (!frustum.sphereInFrustum(v, 0.1f) || planeLeft.testPoint(v) != Plane.PlaneSide.Front
				|| planeRight.testPoint(v) != Plane.PlaneSide.Back);
		return v;
	}

	/**
	 * Box–Muller transform: the first uniform sets the radius and the second sets the angle,
	 * giving a standard normal sample.
	 */
	private static float normal(Random rnd) {
		return (float) (Math.sqrt(-2.0 * Math.log(rnd.nextDouble())) * Math.cos(2.0 * Math.PI * rnd.nextDouble()));
	}

	@Override
	public boolean addInputProcessors(InputMultiplexer multiplexer) {

		return true;
	}

	@Override
	public boolean needsBackground() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#hide()
	 */
	@Override
	public void hide() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#pause()
	 */
	@Override
	public void pause() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#resume()
	 */
	@Override
	public void resume() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#dispose()
	 */
	@Override
	public void dispose() {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.badlogic.gdx.Screen#render(float)
	 */
	@Override
	public void render(float delta) {
		// GL state is set on every frame because it is global and other screens change it.
		// ShaderTestScreen, for example, turns culling off.
		Gdx.gl20.glDepthFunc(GL20.GL_LESS);
		Gdx.gl20.glClearColor(0, 0, 0, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
		// update all the objects
		context.update(delta);
		physics.update(context);
		for (Updatable u : updatables) {
			u.update(context);
		}
		// Finished animators are removed at once through the iterator. Animators added during this
		// loop appear only on a later frame.
		Iterator<DynamicUpdatable> it = dynamics.iterator();
		while (it.hasNext()) {
			DynamicUpdatable u = it.next();
			u.update(context);
			if (u.isDone(context)) {
				it.remove();
			}
		}
		// render the same mesh twice, with the left and the right transform
		ShaderProgram sh = shader.setup(context, left);
		mesh.render(sh, shader.getPrimitiveType());
		
		shader.updateWorld(right);
		mesh.render(sh, shader.getPrimitiveType());
		sh.end();

		// draw viruses
		if (viruses[0] != null) {
			for (int i = 0; i < viruses.length; i++) {
				viruses[i].update(context);
			}
			Virus.renderMany(context, viruses);
		}
		// draw test envelope
		envelope.render(context);
	}

	/**
	 * The camera moves to z = 200 over one second. The flash table starts at alpha 0, waits 0.85
	 * s, fades in over 0.15 s so it peaks as the move ends, then fades out and removes itself.
	 * Forced camera updates stay on until the finish callback resets the camera to the origin.
	 */
	public void animateToGame(Callback<ServerScreen> finishCallback) {
		Management.getInstance().getSounds().playStart();
		context.getCamera().forceUpdates(true);
		Table fullscreenWait = new Table();
		fullscreenWait.setFillParent(true);
		fullscreenWait.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 1, 1)));
		fullscreenWait.setColor(new Color(0.8f, 0.8f, 0, 0));
		game.getStage().addActor(fullscreenWait);
		fullscreenWait.addAction(Actions.sequence(Actions.delay(0.85f), Actions.fadeIn(0.15f), Actions.fadeOut(0.15f),
				Actions.removeActor()));
		dynamics.add(new VectorAnimator(context.getCamera().getCamera().position,
				new Vector3(0f, 0f, 200f), context, 1f).setInterpolation(new Interpolation.ExpIn(2,8)).setFinishedCallback(new Callback<VectorAnimator>() {

			@Override
			public void callback(VectorAnimator animator) {
				finishCallback.callback(ServerScreen.this);
				context.getCamera().getCamera().position.set(0, 0, 0);
				context.getCamera().getCamera().update();
				context.getCamera().forceUpdates(false);
			}
		}));

	}

}
