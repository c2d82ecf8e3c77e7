/*
 * Shows one virus on a white background with culling off, seen by a camera that sits on the unit
 * sphere and looks at the origin. Key presses in 5° steps change an angle triple that is written
 * to the virus's orientation on each key-down.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.game.Virus;
import com.pridalix.msa.graphics.camera.PerspectiveCamera;

public class ShaderTestScreen implements MsaScreen {

	private GameContext context;

	private Virus virus;

	/**
	 * Holds accumulated degrees for the three keys pairs: LEFT/RIGHT, UP/DOWN and A/Y.
	 */
	private Vector3 ypr = new Vector3();

	@Override
	public void setHidden(boolean hidden) {
	}

	@Override
	public boolean needsBackground() {
		return false;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
		virus = new Virus();

		PerspectiveCamera cam = new PerspectiveCamera(20f, Gdx.graphics.getWidth(),
				Gdx.graphics.getHeight());
		// The position is normalized to distance 1 and the direction is its negation, so the
		// camera aims at the origin. A near plane of 0.01 keeps the close model from being
		// clipped.
		cam.manipulate().position.set(0.5f, 0.1f, 1).nor();
		cam.manipulate().near = 0.01f;
		cam.manipulate().direction.set(cam.manipulate().position).scl(-1f).nor();
		cam.manipulate().up.set(0f, 1f, -1f).nor();

		context = new GameContext(null, null, null, null, null);
		context.setCamera(cam);
		// The context must hold the camera before update() is called with it.
		cam.update(context);
	}

	@Override
	public boolean addInputProcessors(InputMultiplexer multiplexer) {
		multiplexer.addProcessor(new InputAdapter() {
			@Override
			public boolean keyDown(int keycode) {
				if (keycode == Keys.LEFT) {
					ypr.x += 5f;
				} else if (keycode == Keys.RIGHT) {
					ypr.x -= 5f;
				} else if (keycode == Keys.DOWN) {
					ypr.y += 5f;
				} else if (keycode == Keys.UP) {
					ypr.y -= 5f;
				} else if (keycode == Keys.A) {
					ypr.z += 5f;
				} else if (keycode == Keys.Y) {
					ypr.z -= 5f;
				}
				// setEulerAngles takes yaw, pitch and roll. So ypr.y (UP/DOWN) sets yaw and ypr.x
				// (LEFT/RIGHT) sets pitch. Any key, even one that isn't mapped, re-applies the
				// orientation.
				virus.getOrientation().setEulerAngles(ypr.y, ypr.x, ypr.z);
				// Returning false lets the other processors in the multiplexer see the key too.
				return false;
			}
		});
		return true;
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		virus.dispose();
	}

	@Override
	public void render(float delta) {
		Gdx.gl20.glClearColor(1, 1, 1, 1);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		virus.render(context);
	}

}
