/*
 * Shows the title scene: a tunnel built from a fixed spline, a camera that swings in from far out,
 * an endless highlight and envelope sequence, and Start and Tutorial buttons along the bottom.
 * show builds the stage, tunnel, GameContext and camera, then queues DynamicUpdatables that run
 * once per frame. render starts timepoints 0 and 1 on the first frame and draws the tunnel and
 * stage. It then steps each dynamic and drops the ones that report done. The Tutorial button
 * empties the dynamics and nulls the tunnel, which stops all scene drawing. animateToGame flies
 * the camera away behind a flash before calling its callback.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.DynamicUpdatable;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.game.Envelope;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.PerspectiveCamera;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.menu.MainMenu;
import com.pridalix.msa.utils.ExtendedSkin;
import com.pridalix.msa.utils.Utils;
import com.pridalix.msa.utils.VectorAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class IntroScreen implements MsaScreen {

	private GameContext context;
	/**
	 * Per-frame animations. render calls update and then isDone on each, removing finished ones
	 * through the iterator, so nothing else may add to or remove from this list during that loop.
	 */
	private LinkedList<DynamicUpdatable> dynamics = new LinkedList<DynamicUpdatable>();
	/**
	 * Becomes null once Tutorial is clicked; render then skips drawing the tunnel and the stage.
	 */
	private Tunnel tunnel;
	private Stage stage;
	private Envelope envelope;

	private MsaGame game;
	private ExtendedSkin skin;

	public IntroScreen(MsaGame msaGame) {
		stage = new Stage();
		this.game = msaGame;
		this.skin = msaGame.getSkin();
	}

	@Override
	public boolean needsBackground() {
		return true;
	}

	@Override
	public void resize(int width, int height) {}

	@Override
	public void show() {
		ImageButton btnStart = new ImageButton(game.getSmallButton("Start"));
		ImageButton btnTutorial = new ImageButton(game.getSmallButton("Tutorial"));
		
		// Start plays a click, sets the main menu and pops one screen at once, with no background
		// transition.
		btnStart.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Management.getInstance().getSounds().playClick2();
				game.setScreen(new MainMenu(game));
				game.popScreens(1);
			}
		});
		
		btnTutorial.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// Emptying the dynamics and nulling the tunnel freezes the scene, so only the
				// depth clear runs while the background animates.
				IntroScreen.this.dynamics.clear();
				tunnel = null;
				Management.getInstance().getSounds().playClick2();
				// The help screen is set, one screen popped and a MainMenu pushed only when the
				// background transition calls back.
				game.getBackground().animateToGame(new Callback<ServerScreen>() {
					
					@Override
					public void callback(ServerScreen obj) {
						game.setScreen(new HelpScreen(game));
						game.popScreens(1);
						game.pushScreen(new MainMenu(game));
					}
				});
			}
		});
		
		Table tab = new Table(skin);
		tab.setFillParent(true);
		tab.bottom();
		// Padding is a quarter of the horizontal pixels per centimetre, so the gap keeps the same
		// physical size on any screen density.
		tab.add(btnStart).pad(Gdx.graphics.getPpcX()/4.0f);
		tab.add(btnTutorial).pad(Gdx.graphics.getPpcX()/4.0f);
		
		stage.addActor(tab);
		
		
		tunnel = createTunnel();
		// The outside shader fades by u_alpha, which reads 0 until set; the title shows it opaque.
		((DefaultShaderSetup) tunnel.getShader()).addModifier(new DefaultShaderSetup.ShaderModifierAdapter() {
			@Override
			public void modify(ShaderProgram shader) {
				shader.setUniformf("u_alpha", 1.0f);
			}
		});
		envelope = new Envelope();
		// Shown at five times its base size, and drawn only during the 3–5 s flight phase of the
		// second dynamic.
		envelope.getScale().set(5,5,5);
		context = new GameContext(null, null, tunnel, GameMode.introMode, game);

		final PerspectiveCamera cam = new PerspectiveCamera(45.f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		// This start pose equals the first dynamic's pose at frac 0: 200 out along x, 50 up,
		// looking at the origin.
		cam.manipulate().position.set(200, 50f, 0);
		cam.manipulate().direction.set(0, 0, 0).sub(cam.manipulate().position).nor();
		cam.manipulate().far = 700.0f;
		cam.update(context);
		context.setCamera(cam);

		dynamics.add(new DynamicUpdatable() {
			float duration = 7.0f;
			Interpolation interp = Interpolation.exp10In;

			@Override
			public void update(GameContext context) {
				// Dividing by duration and then by 0.8 makes frac reach 1 at 5.6 s of the 7 s run,
				// so the camera holds its end pose for the last 1.4 s.
				float frac = MathUtils.clamp(context.getRealTimeDelta(0) / duration/0.8f, 0, 1);
				frac = Interpolation.exp5.apply(frac);
				// The radius shrinks from 200 to 100 and the height from 50 to 0 while the angle
				// turns 0 to 90°. The camera therefore spirals from (200, 50, 0) to about (0, 0,
				// 100). exp10In keeps it high until late.
				float d = MathUtils.lerp(200, 100, frac);
				float h = MathUtils.lerp(50, 0, interp.apply(frac));

				float alpha = (float) (frac * Math.PI / 2);

				cam.manipulate().position.set((float) (d * Math.cos(alpha)), h, (float) (d * Math.sin(alpha)));
				cam.manipulate().direction.set(0, 0, 0).sub(cam.manipulate().position).nor();
			}

			@Override
			public boolean isDone(GameContext context) {
				return context.getRealTimeDelta(0) > duration;
			}

		});
		Random rnd = new Random();
		dynamics.add(new DynamicUpdatable() {

			Vector3 tar = new Vector3(-2f, 0.2f, 100f);

			@Override
			public void update(GameContext context) {
				float t = context.getRealTimeDelta(1);
				// For the first 3 s after timepoint 1 the highlight ramps from 0 to 1, e.g. 0.5 at
				// 1.5 s.
				if(t < 3){					
					tunnel.setHighlight(t/3.0f);
				}else if(t < 5) {
					tunnel.setHighlight(-1);
					t -= 3;
					// The 1.04 factor lets frac overshoot to 1.04 at t = 2. The roll therefore
					// ends near -150 - 108·1.04 ≈ -262° instead of -258°.
					float frac = MathUtils.clamp(t / 2.0f, 0, 1) * 1.04f;
					envelope.getOrientation().setEulerAngles(-290, 0.0f, -150 - 60 * frac * 1.8f);
					// Starts at the position of the tunnel's last segment and moves linearly
					// toward tar across the 2 s phase.
					envelope.getPosition().set(tunnel.getDeformation().getPosition(tunnel.getDeformation().getNumSegments())).lerp(tar, t / 2);
					// Subtracts 13 - 50(frac-0.5)²: 0.5 at frac 0, 13 at frac 0.5 and -1.58 at
					// frac 1.04, so the flight dips in an arc below the straight line.
					envelope.getPosition().y -= (-50 * (frac - 0.5f) * (frac - 0.5f) + 13f);
					// Updated and rendered here, after render has drawn the tunnel, so the
					// envelope appears only during this phase.
					envelope.update(context);
					envelope.render(context);
				}else{
					// After 5 s, timepoint 1 is set again with a random value in [0.5, 2.5).
					// isDone never returns true, so this dynamic runs for the life of the screen.
					context.setTimepoint(1, rnd.nextFloat()*2.0f+0.5f);
				}
				
			}

			@Override
			public boolean isDone(GameContext context) {
				return false;
			}

		});

	}

	@Override
	public boolean addInputProcessors(InputMultiplexer multiplexer) {
		multiplexer.addProcessor(stage);
		return true;
	}

	@Override
	public void hide() {}

	@Override
	public void pause() {}

	@Override
	public void resume() {}

	@Override
	public void dispose() {
		stage.dispose();
	}
	
	@Override
	public void render(float delta) {
		// The timepoints start on the first rendered frame rather than in show, so any delay
		// before that frame is not counted against the animations.
		if(first) {
			context.setTimepoint(0);
			context.setTimepoint(1);
			first = false;
		}
		
		// Only depth is cleared, so colour already drawn this frame stays behind the tunnel.
		Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		context.update(delta);
		
		if(tunnel != null) {
			tunnel.update(context);
		
			tunnel.render(context);
			// The stage acts and draws inside the null check, so the buttons vanish once Tutorial
			// is clicked.
			stage.act();
			stage.draw();
		}
		// The dynamics run after the tunnel is drawn, so the envelope is depth-tested against it.
		Iterator<DynamicUpdatable> it = dynamics.iterator();
		while (it.hasNext()) {
			DynamicUpdatable u = it.next();
			u.update(context);
			if (u.isDone(context))
				it.remove();
		}
	}

	boolean first = true;
	
	@Override
	public void setHidden(boolean hidden) {}
	
	/**
	 * Moves the camera over 1 s from its current position to (0, 0, 200). Meanwhile an overlay on
	 * the game's stage, tinted (0.8, 0.8, 0) and starting fully transparent, waits 0.85 s, fades
	 * in over 0.15 s to peak as the flight ends, fades out over 0.15 s and removes itself. The
	 * finish handler calls finishCallback first, then puts the camera back at the origin.
	 */
	public void animateToGame(final Callback<IntroScreen> finishCallback){
		// Forced updates stay on until the finish handler turns them off.
		context.getCamera().forceUpdates(true);
		final Table fullscreenWait = new Table();
		fullscreenWait.setFillParent(true);
		fullscreenWait.setBackground(Utils.getInstance().getBackground(new Color(1, 1, 1, 1.0f)));
		fullscreenWait.setColor(new Color(0.8f, 0.8f, 0.0f, 0.0f));
		game.getStage().addActor(fullscreenWait);
		fullscreenWait.addAction(Actions.sequence(Actions.delay(0.85f), Actions.fadeIn(0.15f), Actions.fadeOut(0.15f), Actions.removeActor()));
		
		dynamics.add(new VectorAnimator(context.getCamera().getCamera().position, new Vector3(0, 0, 200), this.context, 1.0f)
				.setInterpolation(new Interpolation.ExpIn(2.0f, 8.0f))
				.setFinishedCallback(new Callback<VectorAnimator>() {
					
					@Override
					public void callback(VectorAnimator obj) {
						finishCallback.callback(IntroScreen.this);
						context.getCamera().getCamera().position.set(0, 0, 0);
						context.getCamera().getCamera().update();
						context.getCamera().forceUpdates(false);
					}
				}));
	}


	/**
	 * Builds a new Tunnel each call from the same 29 control points, resampled into path points
	 * about one unit apart.
	 */
	public static Tunnel createTunnel() {

		// The first point is doubled because an open Catmull-Rom spline uses its end points only
		// as tangent guides. The curve therefore starts at (-45, -14, 0) and ends at (45, 5, 5),
		// with (60, 15, 100) only steering the end.
		final Vector3[] points = new Vector3[] { 
				new Vector3(-45f, -14f, 0f), 
				new Vector3(-45f, -14f, 0f), 
				new Vector3(-40f, -17f, 5f), 
				new Vector3(-15f, 20f, 10f), 
					
				new Vector3(-12f, 25f, -5f), 
				new Vector3(-18f, 0f, -10f), 
				new Vector3(-17.5f, 0f, 5f), 
				new Vector3(0f, 22f, 10f), 
					
				new Vector3(0f, 17f, -5f), 
				new Vector3(-5f, -5f, -10f), 
				new Vector3(0f, -17f, -3f), 
				new Vector3(10f, -20f, 5f), 
					
				new Vector3(17f, -15f, 10f), 
				new Vector3(17f, -9f, 4f), 
				new Vector3(8f, -5f, -5f), 
				new Vector3(5f, 0f, 0f), 
					
				new Vector3(10f, 5f, 5f), 
				new Vector3(18f, 5f, -10f), 
				new Vector3(33f, 27f, -10f), 
				new Vector3(32f, 20f, 5f), 
					
				new Vector3(30f, 0f, 10f), 
				new Vector3(35f, -15f, 15f), 
				new Vector3(43f, -15f, -10f), 
				new Vector3(37f, 5f, -25f),  
					
				new Vector3(20f, 15f, -10f), 
				new Vector3(15f, 8f, 0f), 
				new Vector3(30f, 0f, -15f), 
				new Vector3(45f, 5f, 5f), 
					
				new Vector3(60f, 15f, 100f) };

		CatmullRomSpline<Vector3> spline = new CatmullRomSpline<Vector3>(points, false);

		Vector3 tmp = new Vector3();

		// resample the spline into points roughly one unit apart
		ArrayList<Vector3> path = new ArrayList<Vector3>();
		float t = 0;
		// The first step guess is 1 over the spline length approximated from 116 samples (four per
		// control point), which is the average change in t per unit of length.
		float incrEst = 1.0f/spline.approxLength(points.length*4);
		while (t < 1.0f) {
			path.add(spline.valueAt(new Vector3(), t));
			float d = 0.0f;
			// If the candidate point lies more than one unit from the last path point, the step is
			// halved. Otherwise t advances by the step and the step doubles, e.g. d = 1.6 halves
			// it and d = 0.4 advances and doubles. The loop stops once d is within 0.01 of 1.
			while(Math.abs(d-1.0f)>0.01){
				d = spline.valueAt(tmp, t+incrEst).dst(path.get(path.size()-1));
				if(d > 1.0f){
					incrEst/=2.0f;
				}else{
					t+=incrEst;
					incrEst*=2.0f;
				}
			}
		}

		final Tunnel tunnel = new Tunnel(path.toArray(new Vector3[0]));
		tunnel.setWhoosh(false);
		return tunnel;
	}

}
