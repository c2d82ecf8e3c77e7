/*
 * Plays a scripted tutorial on a fixed tunnel, using the same update and draw loop as a normal
 * game. show() builds a player, a Tunnel with a callback taking an index 0 to 10, and a
 * GameContext with a tunnel-following camera. Each index shows a localized message and may move
 * the camera, highlight HUD parts or add the wing controllers. It then calls pause(callback); that
 * callback runs on resume and clears what the step set. render() also steps a list of temporary
 * animations and drops each one once it reports done. The steering controllers exist only after
 * step 7.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.I18NBundle;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.CurrentFloat;
import com.pridalix.msa.core.DynamicUpdatable;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.core.TunnelEntity;
import com.pridalix.msa.core.Updatable;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.Tunnel;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.graphics.camera.PerspectiveCamera;
import com.pridalix.msa.graphics.camera.TunnelFollowingCamera;
import com.pridalix.msa.graphics.hud.Hud;
import com.pridalix.msa.input.BoxInputProcessor;
import com.pridalix.msa.input.CurrentInputMap;
import com.pridalix.msa.input.KeyWingController;
import com.pridalix.msa.input.TouchWingController;
import com.pridalix.msa.input.WaitForAnythingStartAndReplace;
import com.pridalix.msa.physics.PhysicsController;
import com.pridalix.msa.utils.VectorAnimator;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * Help Screen
 */
public class HelpScreen implements MsaScreen {

    /**
     * max. time in milliseconds between two back button presses to qualify as double tap
     */
    private static final long MAX_DOUBLE_MS = 200;

    private PhysicsController physics = new PhysicsController();

    private GameContext context;
    private Player player;
    private Tunnel tunnel;
    private Hud hud;

    private Array<Updatable> updatables = new Array<>();
    /**
     * Temporary animators added by tutorial steps; render() updates each and removes it when
     * isDone returns true.
     */
    private LinkedList<DynamicUpdatable> dynamics = new LinkedList<>();
    private CurrentInputMap cim = new CurrentInputMap();
    private BoxInputProcessor camCont = new BoxInputProcessor(null);

    private long lastBack = 0;

    /**
     * main game reference
     */
    private MsaGame game;

    /**
     * Constructor
     *
     * @param game game
     */
    public HelpScreen(MsaGame game) {
        this.game = game;
    }

    @Override
    public void setHidden(boolean hidden) {

    }


    @Override
    public boolean needsBackground() {
        return false;
    }

    /**
     * Found in show() by scanning the tunnel objects; steps 2 and 5 aim cameras at them, so those
     * steps need an Enemy and a Goodie in the tunnel.
     */
    private Enemy enemy;
    private Goodie goodie;

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void show() {
        player = new Player(false, new CurrentFloat.CurrentFloatConstant(), 2.5f, 0f);

        // Same 1 mm by 1 cm strips as in a game, but the vertical position is fixed at 1 cm rather
        // than read from config. They are final because the anonymous callback captures them.
        float h = Gdx.graphics.getPpcY() * 0.1f;
        float y = Gdx.graphics.getPpcY();
        final Rectangle lrect = new Rectangle(0, y, Gdx.graphics.getPpcX(), h);
        final Rectangle rrect = new Rectangle(Gdx.graphics.getWidth() - Gdx.graphics.getPpcX(), y, Gdx.graphics.getPpcX(), h);

        hud = new Hud(lrect, rrect, game.getSkin());
        hud.setHelpMode(true);

        // Final for capture by the callback; each step looks up its message by key here.
        final I18NBundle texts = Management.getInstance().getTexts();
        hud.setTutorialMessage(texts.get("tutorial1"));

        tunnel = new Tunnel(true, 70f, 0.21f, 0.35f, 0.79f, 0.895f, new Callback<Integer>() {
            @Override
            public void callback(Integer index) {
                switch (index) {
                    case 0:
                        hud.setTutorialMessage(texts.get("tutorial2"));
                        // The cast requires the current camera to be a TunnelFollowingCamera, as
                        // set in show(). The animator on its offset, with target (1, 0.7, 0), goes
                        // into dynamics so render() steps it.
                        final VectorAnimator anim = new VectorAnimator(((TunnelFollowingCamera) context.getCamera()).getOffset(), new Vector3(1f, 0.7f, 0f), context, 0.5f);
                        dynamics.add(anim);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                // The first animator is cancelled and a second one, targeting (2,
                                // 0, 0), is queued on the same offset.
                                anim.cancel();
                                dynamics.add(new VectorAnimator(((TunnelFollowingCamera) context.getCamera()).getOffset(), new Vector3(2f, 0f, 0f), context, 0.5f));
                            }
                        });
                        break;
                    case 1:
                        hud.setTutorialMessage(texts.get("tutorial3"));
                        hud.setAnimateProgress(true);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                hud.setAnimateProgress(false);
                            }
                        });
                        break;
                    case 2:
                        hud.setTutorialMessage(texts.get("tutorial4"));
                        PerspectiveCamera enemyCamera = new PerspectiveCamera();
                        // The camera sits 1.5 back on x and 0.5 up from the enemy and looks at it.
                        // E.g. an enemy at (10, 0, 0) gives position (8.5, 0.5, 0) and direction
                        // (1.5, -0.5, 0) normalized, about (0.949, -0.316, 0).
                        enemyCamera.manipulate().position.set(enemy.getPosition()).add(-1.5f, 0.5f, 0f);
                        enemyCamera.manipulate().direction.set(enemy.getPosition()).sub(enemyCamera.manipulate().position).nor();
                        // A small near plane keeps the close-up target from being clipped.
                        enemyCamera.manipulate().near = 0.01f;
                        enemyCamera.updateCamera();
                        context.setCamera(enemyCamera, 0.5f);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                // Resuming returns to a fresh tunnel-following camera, with the
                                // same 0.5f as the switch away.
                                context.setCamera(new TunnelFollowingCamera(player), 0.5f);
                            }
                        });
                        break;
                    case 3:
                        hud.setTutorialMessage(texts.get("tutorial5"));
                        hud.setAnimateEncryption(true);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                hud.setAnimateEncryption(false);
                            }
                        });
                        break;
                    case 4:
                        hud.setTutorialMessage(texts.get("tutorial6"));
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                            }
                        });
                        break;
                    case 5:
                        hud.setTutorialMessage(texts.get("tutorial7"));
                        PerspectiveCamera goodieCamera = new PerspectiveCamera();
                        // Same close-up placement as step 2, aimed at the goodie.
                        goodieCamera.manipulate().position.set(goodie.getPosition()).add(-1.5f, 0.5f, 0f);
                        goodieCamera.manipulate().direction.set(goodie.getPosition()).sub(goodieCamera.manipulate().position).nor();
                        goodieCamera.manipulate().near = 0.01f;
                        goodieCamera.updateCamera();
                        context.setCamera(goodieCamera, 0.5f);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                context.setCamera(new TunnelFollowingCamera(player), 0.5f);
                            }
                        });
                        break;
                    case 6:
                        hud.setTutorialMessage(texts.get("tutorial8"));
                        hud.setAnimateEncryption(true);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                hud.setAnimateEncryption(false);
                            }
                        });
                        break;
                    case 7:
                        hud.setTutorialMessage(texts.get("tutorial9"));
                        // Until this step runs, updatables holds no wing controller, so the player
                        // cannot be steered. The controllers are chosen by platform as in a normal
                        // game.
                        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
                            updatables.add(new KeyWingController(cim, player, true, Input.Keys.S, Input.Keys.X));
                            updatables.add(new KeyWingController(cim, player, false, Input.Keys.K, Input.Keys.M));
                        } else {
                            updatables.add(new TouchWingController(cim, player, true, lrect));
                            updatables.add(new TouchWingController(cim, player, false, rrect));
                        }
                        hud.setAnimateControls(true);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                hud.setAnimateControls(false);
                            }
                        });
                        break;
                    case 8:
                        hud.setTutorialMessage(texts.get("tutorial10"));
                        hud.setAnimateVelocity(true);
                        hud.setAnimateTunnelPos(true);
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                                hud.setAnimateVelocity(false);
                                hud.setAnimateTunnelPos(false);
                            }
                        });
                        break;
                    case 9:
                        hud.setTutorialMessage(texts.get("tutorial11"));
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                hud.setTutorialMessage(null);
                            }
                        });
                        break;
                    case 10:
                        hud.setTutorialMessage(texts.get("tutorial12"));
                        pause(new Callback<GameContext>() {
                            @Override
                            public void callback(GameContext obj) {
                                // The last step does not clear the message but replaces it with
                                // the closing text.
                                hud.setTutorialMessage(texts.get("tutorial13"));
                            }
                        });
                        break;

                }

            }
        }, 0.028f, 0.098f, 0.154f, 0.217f, 0.245f, 0.294f, 0.357f, 0.406f, 0.755f, 0.79f, 0.93f);

        // If the tunnel holds several enemies or goodies, the last of each in iteration order is
        // kept.
        for (TunnelEntity ent : tunnel.getTunnelObjects()) {
            if (ent instanceof Enemy) enemy = (Enemy) ent;
            if (ent instanceof Goodie) goodie = (Goodie) ent;
        }
        // The goal updated each frame comes from the challenge-of-the-day mode.
        context = new GameContext(camCont, player, tunnel, GameMode.challengeOfTheDayMode, game);
        context.setCamera(new TunnelFollowingCamera(player));

        physics.add(player);
        updatables.add(player);
        updatables.add(tunnel);
        updatables.add(context.getMode().getGoal());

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
    public boolean addInputProcessors(InputMultiplexer multiplexer) {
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
        if ((curr - lastBack) < MAX_DOUBLE_MS) pause();
        lastBack = curr;
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {
        // The back key and the platform pause use no resume callback.
        pause(null);
    }

    /**
     * Suspend the help screen, callback on resume
     *
     * @param resumeCallback resume callback
     */
    public void pause(Callback<GameContext> resumeCallback) {
        if (context.isRunning()) {
            // When the context is not running, nothing is suspended and the given callback is
            // dropped. A step that fires while already suspended therefore loses its cleanup.
            context.suspend(resumeCallback);
            Gdx.input.setInputProcessor(new WaitForAnythingStartAndReplace(game, context,
                    Gdx.input.getInputProcessor(), 0.5f, true));
        }
    }

    @Override
    public void resume() {

    }

    @Override
    public void dispose() {
        tunnel.dispose();
        player.dispose();
    }


    @Override
    public void render(float delta) {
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
            // Runs after physics; the tunnel in this list is the object whose callback fires the
            // tutorial steps.
            u.update(context);
        }

        // update temporary animations and drop finished ones
        Iterator<DynamicUpdatable> it = dynamics.iterator();
        // Each animator gets its update before the done check, so it is stepped once more on its
        // last frame. Iterator.remove drops it without a ConcurrentModificationException.
        while (it.hasNext()) {
            DynamicUpdatable u = it.next();
            u.update(context);
            if (u.isDone(context)) {
                it.remove();
            }
        }

        // record
        context.getRecorder().update(context);

        // render scene
        player.render(context);
        // Opaque player and tunnel objects are drawn first with depth testing; the tunnel then
        // follows with alpha blending, then the finish and the HUD.
        tunnel.renderTunnelObjects(context);
        Gdx.gl20.glEnable(GL20.GL_BLEND);
        Gdx.gl20.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
        tunnel.render(context);
        Gdx.gl20.glDisable(GL20.GL_BLEND);
        tunnel.renderFinish(context);
        hud.render(context);
    }
}
