/*
 * Runs one play session built from a game mode, a hash and an optional parameter. show() builds
 * the player and tunnel from the mode and adds wing controllers: keys on desktop, two touch strips
 * on other platforms. It also adds a ghost when a recording is given, and a GameContext with
 * cameras. Each render() advances the context, steps physics, updates the registered objects in
 * order, records, then draws. A double back/del press within 200 ms suspends play through pause().
 * show() must run before render(), pause() or dispose(), because they use the fields it sets.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Ghost;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.Recording;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.ThirdPersonCamera;
import com.pridalix.msa.graphics.camera.TunnelFollowingCamera;
import com.pridalix.msa.graphics.hud.Hud;
import com.pridalix.msa.input.BoxInputProcessor;
import com.pridalix.msa.input.CurrentInputMap;
import com.pridalix.msa.input.KeyWingController;
import com.pridalix.msa.input.TouchWingController;
import com.pridalix.msa.input.WaitForAnythingStartAndReplace;
import com.pridalix.msa.physics.PhysicsController;

/**
 * Main Game Screen
 */
public class GameScreen implements MsaScreen {

    /**
     * max. time in milliseconds between two back button presses to qualify as double tap
     */
    private static final long MAX_DOUBLE_MS = 200;

    /**
     * Only the player is registered with it, in show(); it is stepped each frame before the
     * updatables.
     */
    private PhysicsController physics = new PhysicsController();

    private GameContext context;
    private Player player;
    private Tunnel tunnel;
    private Ghost ghost;
    private Hud hud;

    /**
     * Updated in insertion order each frame: wing controllers, player, tunnel, ghost if any, then
     * the mode's goal.
     */
    private Array<Updatable> updatables = new Array<>();
    private CurrentInputMap cim = new CurrentInputMap();
    private BoxInputProcessor camCont = new BoxInputProcessor(null);

    /**
     * Starts at 0, so the first press gives a huge gap and never pauses.
     */
    private long lastBack = 0;

    /**
     * Game mode
     */
    private GameMode mode;
    /**
     * Recording to use as ghost
     */
    private Recording recording;
    /**
     * game hash
     */
    private long hash;
    /**
     * optional parameter
     */
    private float opt;

    /**
     * main game
     */
    private MsaGame game;

    /**
     * Constructor
     *
     * @param game      game
     * @param mode      mode
     * @param hash      hash
     * @param opt       optional parameter
     * @param recording replay
     */
    public GameScreen(MsaGame game, GameMode mode, long hash, float opt, Recording recording) {
        this.game = game;
        this.mode = mode;
        this.recording = recording;
        this.hash = hash;
        this.opt = opt;
    }

    @Override
    public void show() {
        player = mode.createPlayer(hash, opt);

        // apply ghost
        if (recording != null) {
            ghost = new Ghost(recording);
        }

        // Both stay null on desktop and are passed to the Hud that way.
        Rectangle lrect = null;
        Rectangle rrect = null;
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            updatables.add(new KeyWingController(cim, player, true, Input.Keys.S, Input.Keys.X));
            updatables.add(new KeyWingController(cim, player, false, Input.Keys.K, Input.Keys.M));
        } else {
            // Ppc values are pixels per centimetre, so each strip is 1 mm tall and 1 cm wide. Its
            // bottom edge is read from the "CONTROLY" config and defaults to 1 cm; e.g. ppcY 100
            // gives h 10 px and y 100 px.
            float h = Gdx.graphics.getPpcY() * 0.1f;
            float y = Management.getInstance().getDatabaseHelper().getFloatConfig("CONTROLY", Gdx.graphics.getPpcY());
            lrect = new Rectangle(0, y, Gdx.graphics.getPpcX(), h);
            // The right strip starts one strip width before the screen width, so it sits flush
            // with the right edge.
            rrect = new Rectangle(Gdx.graphics.getWidth() - Gdx.graphics.getPpcX(), y, Gdx.graphics.getPpcX(), h);
            updatables.add(new TouchWingController(cim, player, true, lrect));
            updatables.add(new TouchWingController(cim, player, false, rrect));
        }

        tunnel = mode.createTunnel(hash, opt);
        context = new GameContext(camCont, player, tunnel, mode, game);
        context.setCamera(new ThirdPersonCamera(player, 20f));
        context.setCamera(new TunnelFollowingCamera(player));

        physics.add(player);
        updatables.add(player);
        updatables.add(tunnel);
        if (ghost != null) updatables.add(ghost);
        updatables.add(context.getMode().getGoal());

        hud = new Hud(lrect, rrect, game.getSkin());

        // set start input processor
        Gdx.input.setInputProcessor(new WaitForAnythingStartAndReplace(game, context,
                Gdx.input.getInputProcessor(), 0.5f, false));
    }

    /**
     * Get the context of the game (player, tunnel...)
     *
     * @return context
     */
    public GameContext getContext() {
        return context;
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public boolean addInputProcessors(InputMultiplexer multiplexer) {
        // An InputMultiplexer offers each event to processors in the order added until one returns
        // true, so cim and camCont see keys before the back handler.
        multiplexer.addProcessor(cim);
        multiplexer.addProcessor(camCont);
        multiplexer.addProcessor(new InputAdapter() {


            @Override
            public boolean keyDown(int keycode) {
                if (keycode == Input.Keys.BACK || keycode == Input.Keys.DEL) {
                    back();
                    return true;
                }
                return false;
            }
        });
        return true;
    }

    /**
     * checks double back or del presses and opens pause screen
     */
    private void back() {
        long curr = System.currentTimeMillis();
        // E.g. presses at 1000 ms and 1150 ms: 150 < 200, so pause() runs. lastBack is updated on
        // every press, so each further quick press calls pause() again.
        if ((curr - lastBack) < MAX_DOUBLE_MS) pause();
        lastBack = curr;
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean needsBackground() {
        return false;
    }

    @Override
    public void setHidden(boolean hidden) {

    }

    @Override
    public void pause() {
        // Does nothing unless the context is running, so repeated calls while suspended have no
        // effect.
        if (context.isRunning()) {
            context.suspend();
            Gdx.input.setInputProcessor(new WaitForAnythingStartAndReplace(game, context,
                    Gdx.input.getInputProcessor(), 0.5f, true));
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        // Both objects are created in show(), which must have run.
        tunnel.dispose();
        player.dispose();
    }

    @Override
    public void render(float delta) {
        // Each frame turns on depth testing with GL_LESS and back-face culling, and clears colour
        // and depth to opaque black.
        Gdx.gl20.glDepthFunc(GL20.GL_LESS);
        Gdx.gl20.glClearColor(0, 0, 0, 1);
        Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT | GL20.GL_DEPTH_BUFFER_BIT);
        Gdx.gl20.glEnable(GL20.GL_DEPTH_TEST);
        Gdx.gl20.glEnable(GL20.GL_CULL_FACE);

        // Clamps long frames; e.g. a 1.0 s stall advances by only 0.25 s.
        context.update(Math.min(delta, 0.25f));

        // update physics
        physics.update(context);

        // update everything else
        for (Updatable u : updatables) {
            // Runs after physics, so controllers and entities see this frame's physics results.
            u.update(context);
        }

        // record
        context.getRecorder().update(context);

        // render scene
        player.render(context);
        // Opaque drawing comes first with blending off; the tunnel and ghost are then drawn with
        // alpha blending over the depth buffer, and the finish and HUD come last.
        tunnel.renderTunnelObjects(context);
        Gdx.gl20.glEnable(GL20.GL_BLEND);
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        tunnel.render(context);
        if (ghost != null) ghost.render(context);
        Gdx.gl20.glDisable(GL20.GL_BLEND);
        tunnel.renderFinish(context);
        hud.render(context);
    }
}
