package com.pridalix.msa;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.desktop.DesktopLauncher;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.menu.FourTileMenu;
import com.pridalix.msa.menu.MainMenu;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Runs the game as DesktopLauncher joins it, in a real LWJGL3 window (under Xvfb where there is no
 * screen), and drives it through its input processors from the test thread.
 */
public class GameDriver {

	public final MsaGame game;
	private final Thread thread;
	private volatile GameContext paced;

	public GameDriver(File dbFile) {
		game = DesktopLauncher.createGame(dbFile);
		thread = new Thread(() -> {
			Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
			config.setWindowedMode(1280, 720);
			new Lwjgl3Application(new ApplicationListener() {
				public void create() {
					game.create();
				}

				public void resize(int width, int height) {
					game.resize(width, height);
				}

				public void render() {
					GameContext c = paced;
					if (c != null)
						c.setTimeLapse(Math.min(1, 1 / 60f / Gdx.graphics.getDeltaTime()));
					game.render();
				}

				public void pause() {
					game.pause();
				}

				public void resume() {
					game.resume();
				}

				public void dispose() {
					game.dispose();
				}
			}, config);
		}, "game");
		thread.start();
	}

	/**
	 * From now on the round's game time moves at most 1/60 s a frame, as on a device drawing 60
	 * frames a second, however slowly this machine draws: longer steps (the game allows up to 1/4 s)
	 * can carry the player past a trigger or the finish without touching it
	 */
	public void pace(GameContext round) {
		paced = round;
	}

	/** Runs c on the render thread (at once if called there) and returns its result */
	public <T> T call(Callable<T> c) throws Exception {
		if (Thread.currentThread() == thread)
			return c.call();
		while (Gdx.app == null)
			Thread.sleep(50);
		CompletableFuture<T> f = new CompletableFuture<>();
		Gdx.app.postRunnable(() -> {
			try {
				f.complete(c.call());
			} catch (Throwable t) {
				f.completeExceptionally(t);
			}
		});
		return f.get(60, TimeUnit.SECONDS);
	}

	public void run(Runnable r) throws Exception {
		call(() -> {
			r.run();
			return null;
		});
	}

	public MsaScreen screen() throws Exception {
		return call(() -> (MsaScreen) get(game, "screen"));
	}

	/** Waits (rendering on) until the current screen is of the given class */
	public <T extends MsaScreen> T waitFor(Class<T> type) throws Exception {
		for (int i = 0; i < 600; i++) {
			MsaScreen s = screen();
			if (type.isInstance(s))
				return type.cast(s);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getSimpleName() + " but " + screen());
	}

	/** Waits for the intro and taps its Start button, as the player does, until the main menu shows */
	public MainMenu toMainMenu() throws Exception {
		IntroScreen intro = waitFor(IntroScreen.class);
		click(find(stage(intro).getRoot(), a -> a instanceof ImageButton));
		return waitFor(MainMenu.class);
	}

	/** Accepts the image button that shows the game's small button of the given name */
	public Predicate<Actor> button(String name) {
		return a -> a instanceof ImageButton && ((ImageButton) a).getStyle().imageUp == game.getSmallButton(name);
	}

	/** The stage of a screen (its field "stage") */
	public static Stage stage(Object screen) {
		return (Stage) get(screen, "stage");
	}

	/** The first actor on the stage, in drawing order, that the predicate accepts */
	@SuppressWarnings("unchecked")
	public static <T extends Actor> T find(Group group, Predicate<Actor> p) {
		for (Actor a : group.getChildren()) {
			if (p.test(a))
				return (T) a;
			if (a instanceof Group) {
				Actor found = find((Group) a, p);
				if (found != null)
					return (T) found;
			}
		}
		return null;
	}

	/** Touches the middle of the actor, as a finger or the mouse would */
	public void click(Actor a) throws Exception {
		run(() -> {
			Vector2 v = a.getStage().stageToScreenCoordinates(a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2)));
			InputProcessor p = Gdx.input.getInputProcessor();
			p.touchDown((int) v.x, (int) v.y, 0, 0);
			p.touchUp((int) v.x, (int) v.y, 0, 0);
		});
	}

	/** Taps the tile of a FourTileMenu at the given index (in view) once the row stands still */
	public void tapTile(FourTileMenu menu, int index) throws Exception {
		while (call(menu::isScrollingOrAnimated))
			Thread.sleep(50);
		Vector2 v = call(() -> {
			Actor row = (Actor) get(menu, "fourTile");
			float w = (Float) get(menu, "buttonWidth");
			float x = (Float) get(menu, "offset") + index * (w + (Float) get(menu, "space")) + w / 2;
			Vector2 c = row.getStage().stageToScreenCoordinates(row.localToStageCoordinates(new Vector2(0, row.getHeight() / 2)));
			return c.set(x, c.y);
		});
		touch((int) v.x, (int) v.y);
	}

	/**
	 * Touches the screen at (x, y), counted from the top left, and lifts the finger a frame later, as
	 * a finger or the mouse would
	 */
	public void touch(int x, int y) throws Exception {
		run(() -> Gdx.input.getInputProcessor().touchDown(x, y, 0, 0));
		run(() -> Gdx.input.getInputProcessor().touchUp(x, y, 0, 0));
	}

	public void key(int keycode) throws Exception {
		run(() -> {
			InputProcessor p = Gdx.input.getInputProcessor();
			p.keyDown(keycode);
			p.keyUp(keycode);
		});
	}

	/** Ends the program, if it has not ended itself */
	public void exit() throws Exception {
		if (thread.isAlive())
			run(() -> Gdx.app.exit());
		thread.join(30000);
	}

	public boolean isRunning() {
		return thread.isAlive();
	}

	/**
	 * Makes another player's Management with its own database, as DesktopLauncher makes it, on the
	 * render thread; the game and the Management in force stay as they are
	 */
	public Management player(File dbFile) throws Exception {
		return call(() -> {
			Management current = Management.getInstance();
			DesktopLauncher.createGame(dbFile);
			Management made = Management.getInstance();
			setStatic(MsaGame.class, "instance", game);
			setStatic(Management.class, "instance", current);
			return made;
		});
	}

	/** Puts a player's Management in force (call on the render thread) */
	public static void use(Management m) {
		setStatic(Management.class, "instance", m);
	}

	private static void setStatic(Class<?> c, String name, Object value) {
		try {
			Field f = c.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	/** Calls the method of the given name and number of arguments, whatever its visibility */
	public static Object invoke(Object o, String name, Object... args) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && m.getParameterCount() == args.length) {
					try {
						m.setAccessible(true);
						return m.invoke(o, args);
					} catch (ReflectiveOperationException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static Object get(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				// look further up
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
		throw new IllegalArgumentException(name);
	}
}
