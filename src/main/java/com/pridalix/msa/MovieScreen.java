/*
 * Plays an input-less flight past the same spline tunnel as the title screen, then starts a
 * movie-mode GameScreen. show hides the cursor and builds the tunnel, envelope, context and
 * camera, with tunnelAlpha at 0. render waits 4 s, restarts both timepoints and calls startAni
 * once. startAni queues a fade-in, the title's camera sweep and the highlight and envelope
 * sequence. After 12 s that sequence posts a fade-out, and the end of the fade-out triggers the
 * background transition into the game.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.math.CatmullRomSpline;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.DynamicUpdatable;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.game.Envelope;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.GameCameraAdapter;
import com.pridalix.msa.graphics.camera.PerspectiveCamera;
import com.pridalix.msa.graphics.models.shader.DefaultShaderSetup;
import com.pridalix.msa.utils.ExtendedSkin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Random;

public class MovieScreen implements MsaScreen {

	private GameContext context;
	private LinkedList<DynamicUpdatable> dynamics = new LinkedList<DynamicUpdatable>();
	private Tunnel tunnel;
	/**
	 * Sent to the shader's u_alpha by the modifier that startAni registers. The fade-in raises it
	 * from 0 to 1 and the fade-out lowers it from 1 to 0.
	 */
	private float tunnelAlpha;

	private Stage stage;
	private Envelope envelope;

	private MsaGame game;
	private ExtendedSkin skin;

	public MovieScreen(MsaGame msaGame) {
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
		Gdx.input.setCursorCatched(true);
		
		tunnel = createTunnel();
		envelope = new Envelope();
		envelope.getScale().set(5,5,5);
		context = new GameContext(null, null, tunnel, GameMode.introMode, game);

		final PerspectiveCamera cam = new PerspectiveCamera(45.f, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		cam.manipulate().position.set(200, 50f, 0);
		cam.manipulate().direction.set(0, 0, 0).sub(cam.manipulate().position).nor();
		cam.manipulate().far = 700.0f;
		cam.update(context);
		context.setCamera(cam);
		
		// Reset here so the fade-in starts from 0.
		tunnelAlpha = 0.0f;
	}
	
	
	
	/**
	 * Each call adds another shader modifier and another set of dynamics, so render guards this
	 * with started to run it exactly once.
	 */
	private void startAni() {
		((DefaultShaderSetup)tunnel.getShader()).addModifier(new DefaultShaderSetup.ShaderModifier() {
			
			@Override
			public void dispose() {}
			
			@Override
			public void modify(ShaderProgram shader) {
				shader.setUniformf("u_alpha", tunnelAlpha);
			}
		});

		dynamics.add(new DynamicUpdatable() {
			float duration = 7.0f;
			Interpolation interp = Interpolation.fade;

			@Override
			public void update(GameContext context) {
				// frac reaches 1 at 5.6 s, and Interpolation.fade maps 1 to exactly 1, so isDone
				// ends the fade-in at that moment.
				float frac = MathUtils.clamp(context.getRealTimeDelta(0) / duration/0.8f, 0, 1);
				frac = interp.apply(frac);
				tunnelAlpha = frac;
			}

			@Override
			public boolean isDone(GameContext context) {
				return tunnelAlpha >= 1.0f;
			}

		});
		
		
		dynamics.add(new DynamicUpdatable() {
			float duration = 7.0f;
			Interpolation interp = Interpolation.exp10In;

			@Override
			public void update(GameContext context) {
				float frac = MathUtils.clamp(context.getRealTimeDelta(0) / duration/0.8f, 0, 1);
				frac = Interpolation.exp5.apply(frac);
				// This is the same quarter spiral as the title screen, from (200, 50, 0) to about
				// (0, 0, 100), finishing at 5.6 s.
				float d = MathUtils.lerp(200, 100, frac);
				float h = MathUtils.lerp(50, 0, interp.apply(frac));

				float alpha = (float) (frac * Math.PI / 2);

				// The camera is read from the context rather than captured, and cast to get
				// manipulate().
				GameCameraAdapter cam = (GameCameraAdapter) context.getCamera();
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
				if(t < 3){					
					tunnel.setHighlight(t/3.0f);
				}else if(t < 5){
					tunnel.setHighlight(-1);
					t-= 3;
					float frac = MathUtils.clamp(t/2.0f, 0,1)*1.04f;
					envelope.getOrientation().setEulerAngles(-290, 0.0f, -150-60*frac*1.8f);
					envelope.getPosition().set(tunnel.getDeformation().getPosition(tunnel.getDeformation().getNumSegments())).lerp(tar, t/2);
					envelope.getPosition().y -= (-50 * (frac-0.5f)*(frac-0.5f) + 13f);
					envelope.update(context);
					envelope.render(context);
				}else{
					context.setTimepoint(1, rnd.nextFloat()*2.0f+0.5f);
				}
			}
			
			@Override
			public boolean isDone(GameContext context) {
				boolean finished = false;
				
				// Timepoint 0 was reset by startAni, so the sequence ends 12 s after the animation
				// began, i.e. 16 s after the first frame.
				if(context.getRealTimeDelta(0) > 12.0f) finished = true;
				
				if(finished) {
					
					// The fade-out is posted rather than added because this code runs inside
					// render's iterator loop. Adding to the LinkedList there would make the next
					// it.next() throw ConcurrentModificationException.
					Gdx.app.postRunnable(new Runnable() {
						
						@Override
						public void run() {
							dynamics.add(new DynamicUpdatable() {
								float duration = 3.0f;
								Interpolation interp = Interpolation.fade;

								@Override
								public void update(GameContext context) {
									// Counts from the 12 s mark, so alpha falls from 1 to 0 over
									// 2.4 s (3 s / 0.8). At 13.2 s, frac is 0.5 and fade(0.5) =
									// 0.5, giving alpha 0.5.
									float frac = MathUtils.clamp((context.getRealTimeDelta(0)-12.0f) / duration/0.8f, 0, 1);
									frac = interp.apply(frac);
									tunnelAlpha = 1.0f-frac;
								}

								@Override
								public boolean isDone(GameContext context) {
									// Returning true in the same call removes this dynamic, so the
									// background transition is started only once.
									if(tunnelAlpha <= 0.0f) {
										game.getBackground().animateToGame(new Callback<ServerScreen>() {
											
											@Override
											public void callback(ServerScreen obj) {
												game.setScreen(new GameScreen(game, GameMode.movieMode, 174623423423L, 1.0f, null));
												game.popScreens(1);
											}
										});
									}
									
									return tunnelAlpha <= 0.0f;
								}

							});
						}
					});
				}
				
				return finished;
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
		if(first) {
			context.setTimepoint(0);
			context.setTimepoint(1);
			first = false;
		}
		
		// Once 4 s have passed on timepoint 0, both timepoints restart, so startAni's dynamics
		// measure time from their own start.
		if(context.getRealTimeDelta(0) > 4.0f && !started) {
			context.setTimepoint(0);
			context.setTimepoint(1);
			startAni();
			started = true;
		}
		
		Gdx.gl20.glClear(GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		context.update(delta);
		
		if(tunnel != null) {
			tunnel.update(context);
		
			// Blending is enabled so that u_alpha makes the tunnel translucent during the fades.
			Gdx.gl20.glEnable(GL20.GL_BLEND);
			Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
			tunnel.render(context);
			stage.act();
			stage.draw();
		}
		Iterator<DynamicUpdatable> it = dynamics.iterator();
		while (it.hasNext()) {
			DynamicUpdatable u = it.next();
			u.update(context);
			if (u.isDone(context))
				it.remove();
		}
	}

	/**
	 * first gates the initial timepoint setup; started gates startAni.
	 */
	boolean first = true, started = false;
	
	@Override
	public void setHidden(boolean hidden) {}
	
	/**
	 * Uses the same control points and resampling as IntroScreen.createTunnel, so both screens
	 * show the same tunnel shape.
	 */
	public static Tunnel createTunnel() {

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
		float incrEst = 1.0f/spline.approxLength(points.length*4);
		while (t < 1.0f) {
			path.add(spline.valueAt(new Vector3(), t));
			float d = 0.0f;
			// This is the same step search as the title screen: halve the step when the candidate
			// is more than a unit away, otherwise advance and double, until the distance is within
			// 0.01 of 1.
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
