/*
 * Shows a game mode's tunnel from outside, with a bottom slider that moves an overview camera
 * along it. The constructor only stores the mode, hash and option value. show() builds the player,
 * the tunnel (unless one was given through setTunnel), the game context and the camera. render()
 * advances the context and updatables, draws the tunnel with depth testing, then draws the slider
 * stage on top.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.TunnelOverviewCamera;
import com.pridalix.msa.input.BoxInputProcessor;
import com.pridalix.msa.input.CurrentInputMap;

public class OverviewScreen implements MsaScreen {

	private MsaGame game;

	private Array<Updatable> updatables = new Array<Updatable>();

	private GameContext context;
	private CurrentInputMap cim  = new CurrentInputMap();
	private BoxInputProcessor camCont = new BoxInputProcessor(null);
	
	private Tunnel tunnel;

	private Player player;

	private GameMode mode;
	private long hash;
	private float optionValue;

	private Stage stage;
	
	public OverviewScreen(MsaGame game, GameMode mode, long hash, float optionValue) {
		this.game = game;
		this.mode = mode;
		this.hash = hash;
		this.optionValue = optionValue;
		stage = new Stage();
	}
	

	/**
	 * Returns this for chaining; it must be called before show(), or show() creates its own tunnel
	 * from the mode.
	 */
	public OverviewScreen setTunnel(Tunnel tunnel) {
		this.tunnel = tunnel;
		return this;
	}

	@Override
	public void resize(int width, int height) {
		stage.getViewport().update(width, height, true);
	}

	@Override
	public boolean needsBackground() {
		// False makes MsaGame.render skip drawing the server background behind this screen.
		return false;
	}
	
	@Override
	public void show() {
		player = mode.createPlayer(hash, optionValue);
		if(tunnel == null) {
			tunnel = mode.createOverviewTunnel(hash, optionValue);
		}		
		context = new GameContext(camCont, player, tunnel, mode, game);
		final TunnelOverviewCamera cam = new TunnelOverviewCamera(0.5f);
		context.setCamera(cam);

		updatables.add(tunnel);
		
		Skin skin = game.getSkin();
		Table table = new Table(skin);
		table.setFillParent(true);
		stage.addActor(table);
		table.bottom();

		// The slider's 0 to 1 range, in 0.0001 steps, is passed straight to the camera as its
		// position.
		final Slider slider = new Slider(0, 1, 0.0001f, false, skin);
		table.add(slider).prefWidth(Gdx.graphics.getWidth()).bottom().fill();
		slider.addListener(new ChangeListener() {
			@Override
			public void changed(ChangeEvent event, Actor actor) {
				cam.setPosition(slider.getValue());				
			}			
		});
		// Moving the value from 0 to 0.5 fires the listener, so the camera starts at the middle.
		slider.setValue(0.5f);

		cam.update(context);
	}

	@Override
	public boolean addInputProcessors(InputMultiplexer multiplexer) {
		// The stage comes first so slider drags reach it before the camera controller.
		multiplexer.addProcessor(stage);
		multiplexer.addProcessor(cim);
		multiplexer.addProcessor(camCont);
		// False makes MsaGame.updateInput append its back-key handler after these processors.
		return false;
	}

	@Override
	public void setHidden(boolean hidden) {		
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
		tunnel.dispose();		
		player.dispose();
		stage.dispose();
	}
	
	@Override
	public void render(float dt) {
		stage.act(dt);
		Gdx.gl20.glDepthFunc(GL20.GL_LESS);
		Gdx.gl20.glClearColor(0, 0, 0, 1.f);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
		Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glEnable(GL20.GL_CULL_FACE);
		// Caps the step at 0.25 s, so a stall of 1.2 s moves the context by only 0.25 s; the stage
		// above still received the raw dt.
		dt = Math.min(dt, .25f);
		context.update(dt);
		// Update all updatables
		for(Updatable u : updatables) {
			u.update(context);
		}
		// draw the tunnel
		tunnel.render(context);		
		// Depth testing and culling are turned off so the 2D stage draws over the tunnel.
		Gdx.gl20.glDisable(GL20.GL_DEPTH_TEST);
		Gdx.gl20.glDisable(GL20.GL_CULL_FACE);
		stage.draw();
		
	}

	

	
}
