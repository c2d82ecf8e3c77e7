package com.pridalix.msa;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputAdapter;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.pridalix.msa.core.Callback;
import com.pridalix.msa.core.MsaScreen;
import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.graphics.models.builder.ConeBuilder;
import com.pridalix.msa.graphics.models.builder.SphereBuilder;
import com.pridalix.msa.graphics.models.builder.TorusBuilder;
import com.pridalix.msa.menu.ChallengeFriendMenu;
import com.pridalix.msa.menu.MainMenu;
import com.pridalix.msa.utils.ExtendedSkin;
import com.pridalix.msa.utils.MyDialog;
import com.pridalix.msa.utils.Utils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.Stack;
import java.util.UUID;

/**
 * Singleton application listener. The current screen is kept in screen, and the screens beneath it
 * wait on the screens stack for back().
 */
public class MsaGame implements ApplicationListener {
	/**
	 * Number of available games
	 */
	public static final int NUM_GAMES = 5;

	/**
	 * static server game
	 */
	private ServerScreen background = new ServerScreen(this);
	

	/**
	 * Random identifier of this game instance
	 */
	public String uuid = UUID.randomUUID().toString();

	/**
	 * Some general buttons and other elements
	 */
	private ExtendedSkin skin;

	/**
	 * A dark variant of the skin
	 */
	private ExtendedSkin blackSkin;

	/**
	 * Stage for mesaging and back-key handler
	 */
	private Stage stage;

	/**
	 * Input processor for handling the back key
	 */
	private InputProcessor backKeyHandler = new InputAdapter() {
		// BACK and DEL both act as back. Returning true consumes the key so no later processor
		// sees it. This handler is only installed when the screen does not handle input itself,
		// see updateInput().
		public boolean keyDown(int keycode) {
			boolean ret = false;
			if((keycode == Keys.BACK) || (keycode == Keys.DEL)) {		
				back();
				ret = true;
			}
			return ret;
		}

	};

	/**
	 * buttons for pausing the game etc. loaded in create() and available
	 * in all screens
	 */
	private TextureAtlas buttons;

	/**
	 * Hashset of already shown screens
	 */
	private HashSet<MsaScreen> hasbeenShown = new HashSet<MsaScreen>();

	/**
	 * Holds the screens below the current one, with the most recent on top. The current screen is
	 * never on this stack.
	 */
	private Stack<MsaScreen> screens = new Stack<MsaScreen>();

	/**
	 * current screen
	 */
	private MsaScreen screen;

	private Table table;

	private Label fps;

	/**
	 * Instance of the game
	 */
	private static MsaGame instance;

	/**
	 * Time of next interstitial in ms
	 */
	private long timeNextInterstitial = -1;

	/**
	 * Generator for random inter-stitial times
	 */
	private Random rnd = new Random();

	/**
	 * Lower bound of the time between inter-stitials
	 */
	private long MIN_TIME_BETWEEN_INTERSTITALS = 1 * 60 * 1000;

	/**
	 * Upper bound of the time between inter-stitials
	 */
	private long MAX_TIME_BETWEEN_INTERSTITALS = 5 * 60 * 1000;

	/**
	 * Private constructor
	 */
	private MsaGame() {
	}

	/**
	 * @return the background
	 */
	public ServerScreen getBackground() {
		return background;
	}

	/**
	 * Get the active instance of the game
	 * @return
	 */
	public static MsaGame getInstance() {
		return instance;
	}

	/**
	 * Create a new instance of the game
	 * @return
	 */
	public static MsaGame createInstance() {
		// Replaces any earlier instance. getInstance() returns null until this has run.
		instance = new MsaGame();
		return instance;
	}

	public ExtendedSkin getSkin() {
		// Loaded on first use, so Gdx.files must already be available.
		if (skin == null) {
			skin = new ExtendedSkin(Gdx.files.internal("menu/uiskin.json"));
		}
		return skin;
	}

	public ExtendedSkin getBlackSkin() {
		if (blackSkin == null) {
			blackSkin = new ExtendedSkin(Gdx.files.internal("menu/uiskinblack.json"));
		}
		return blackSkin;
	}

	/**
	 * @return the stage
	 */
	public Stage getStage() {
		return stage;
	}

	/**
	 * @see com.badlogic.gdx.ApplicationListener#dispose() When the game exits,
	 * dispose the active and the stacked screens, the background, the stage, the atlas and the skins
	 */
	@Override
	public void dispose() {
		if (screen != null) {
			screen.dispose();
		}
		for (MsaScreen ms : screens) {
			ms.dispose();
		}
		background.dispose();
		stage.dispose();
		buttons.dispose();
		if (skin != null) {
			skin.dispose();
		}
		if (blackSkin != null) {
			blackSkin.dispose();
		}
	}

	/**
	 * The game was pause, pause the screen
	 */
	@Override
	public void pause() {
		if (screen != null) {
			screen.pause();
		}		
		// Shared resources are released on pause. resume() shows the screen again so it can
		// rebuild them.
		Utils.getInstance().dispose();
		Management.getInstance().getSounds().stopMusic();
	}
	
	/**
	 * The game resumes, there is a possiblity that the resource were locked or lost, so reload
	 * @see com.badlogic.gdx.ApplicationListener#resume()
	 */
	@Override
	public void resume() {		
		if (screen != null) {
			// The images in the caches may have been lost
			hasbeenShown.clear();
			screen.show();
		}
		// Check for outdated challenges and notifications
		Management.getInstance().getDatabaseHelper().getLogin();
		
		// The stack is reset to the main menu and the challenge menu is put on top, so back leads
		// to the main menu.
		if (Management.getInstance().getDatabaseHelper().clearNotifications()) {
			Management.getInstance().getPLog().log("GAME", "resume", "switch to challenges");
			toMainMenu();
			setScreen(new ChallengeFriendMenu(this, true));
		}
		
		Management.getInstance().getSounds().playMusicServer();
		
		// Reinitialise the model builders
		ConeBuilder.getInstance().reinit();
		SphereBuilder.getInstance().reinit();		
		TorusBuilder.getInstance().reinit();
	}	

	/**
	 * Ticks, render active screen
	 */
	public void render() {
		// The background is drawn first so the screen draws over it. The stage with messages,
		// dialogs and fps is drawn last and is skipped during a GameScreen.
		if(screen != null && screen.needsBackground()) {		
			background.render(Gdx.graphics.getDeltaTime());
		}
		if (screen != null) {
			screen.render(Gdx.graphics.getDeltaTime());
		}

		if (!(screen instanceof GameScreen)) {
			stage.act();
			if (fps != null) {
				fps.setText("" + Gdx.graphics.getFramesPerSecond());
			}
			stage.draw();
		}
	}

	/**
	 * Adjust projection of current screen
	 * @param width of canvas
	 * @param height  of canvas
	 */
	public void resize(int width, int height) {
		if (screen != null) {
			screen.resize(width, height);
		}
	}

	public TextureAtlas getButtons() {
		return buttons;
	}

	/**
	 * Called first on main thread, load images etc here
	 * @see com.badlogic.gdx.ApplicationListener#create()
	 */
	public void create() {

		// Order matters: the stage and table must exist before setScreen(), because updateInput()
		// and showMessage() use them. The button atlas must be loaded before any screen asks for
		// buttons.
		Management.getInstance().getSounds().loadSounds();
		
		// Reinitialise the model builders
		ConeBuilder.getInstance().reinit();
		SphereBuilder.getInstance().reinit();		
		TorusBuilder.getInstance().reinit();

		stage = new Stage();
		stage.addActor(table = new Table(getSkin()));
		table.setFillParent(true);
		table.bottom();

		// Create background image		
		background.show();

		// attach texture atlas
		buttons = new TextureAtlas(Gdx.files.internal("textures/msa.atlas"));

		// onMainThread() is false on every thread until create() has run.
		mainThread = Thread.currentThread();
		// The back key goes to backKeyHandler instead of closing the app.
		Gdx.input.setCatchBackKey(true);

		// Check for outdated challenges and notifications
		Management.getInstance().getDatabaseHelper().getLogin();
		
		if (Management.getInstance().getDatabaseHelper().clearNotifications()) {
			// The main menu is set first so it is pushed beneath the challenge menu.
			setScreen(new MainMenu(this));
			setScreen(new ChallengeFriendMenu(this, true));
		}
		else {
			setScreen(new IntroScreen(this));
		}

		Management.getInstance().getSounds().playMusicServer();
	}

	/**
	 * 
	 * @param scr Screen to set
	 * @param callback Called when background fading is finished
	 */
	public <T extends MsaScreen> void play(final T scr, final Callback<T> callback) {
		// The old screen stays hidden while the background animates. setScreen() then pushes it
		// onto the stack, and it is unhidden there. The callback receives the new screen.
		final MsaScreen previous = screen;
		if(previous != null) {
			previous.setHidden(true);
		}
		background.animateToGame(new Callback<ServerScreen>() {
			@Override
			public void callback(ServerScreen arg) {
				setScreen(scr);
				if(previous != null) {
					previous.setHidden(false);
				}
				if(callback != null) {
					callback.callback(scr);
				}
			}			
		});
		
	}
	

	/**
	 * Set active screen from main thread
	 * @param scr
	 */
	public void setScreen(MsaScreen scr) {
		// Setting the same screen again does nothing. The previous screen is hidden and stacked,
		// not disposed. A null screen clears the current one without touching input.
		if (scr != screen) {
			if (screen != null) {
				screen.hide();
				screens.add(screen);
			}
			screen = scr;
			updateMusic();
			updateAds();
			if (scr != null) {
				updateInput(scr);
				screen.show();
				hasbeenShown.add(scr);
				
				resendIfAvailable();
			}
		}
	}
	
	private void updateAds() {
		if (Management.getInstance().hasAdHandler()) {
			if(!Management.getInstance().getBilling().isPurchasedOrAwarded("noads")) {
				if (screen instanceof GameScreen) {
					Management.getInstance().getAdHandler().setBannerVisible(true);
				}
				else {
					Management.getInstance().getAdHandler().setBannerVisible(false);
				}

				// -1 means no interstitial is scheduled. The delay is uniform between 1 and 5
				// minutes; nextDouble 0.5 gives 0.5*240000+60000 = 180000 ms, logged as 3.0. The
				// time is only checked when the screen changes, and it is cleared only after a
				// successful show, so a failed show is tried again on the next change.
				if (timeNextInterstitial == -1) {
					long newinter = (long) (rnd.nextDouble()
							* (MAX_TIME_BETWEEN_INTERSTITALS - MIN_TIME_BETWEEN_INTERSTITALS) + MIN_TIME_BETWEEN_INTERSTITALS);
					Gdx.app.log("MSA", "Next interstital in " + ((newinter / 1000) / 60.));
					timeNextInterstitial = System.currentTimeMillis() + newinter;
				}
				if (timeNextInterstitial < System.currentTimeMillis()) {
					Gdx.app.log("MSA", "Showing interstitial");
					Management.getInstance().getAdHandler().showInterstitial(new Callback<Boolean>() {
						@Override
						public void callback(Boolean success) {
							if (success) {
								timeNextInterstitial = -1;
							}													
						}	
					}); 
					
				}
			}
		}
		
	}

	/**
	 * Update the music played
	 */
	private void updateMusic() {
		// Game and help screens keep whatever music is playing. Every other screen switches to the
		// server music.
		if ((screen instanceof GameScreen) || (screen instanceof HelpScreen)) {
			// Keep the current music
		}
		else {
			Management.getInstance().getSounds().playMusicServer();
		}
	}

	/**
	 * Push screen to main menu.
	 */
	public void toMainMenu() {
		// Disposes every stacked screen and the current one before the main menu becomes the only
		// screen.
		for (MsaScreen ms : screens) {
			ms.dispose();
		}
		screens.clear();
		if (screen != null) {
			screen.dispose();
			screen = null;
		}
		setScreen(new MainMenu(this));
	}

	/**
	 * Places a screen beneath the current one without showing it. It becomes reachable through
	 * back().
	 */
	public void pushScreen(MsaScreen screen) {
		screens.push(screen);
	}

	public void popScreens(int pop) {
		// Disposes the top pop screens below the current one. Popping more than the stack holds
		// throws EmptyStackException.
		while (pop > 0) {
			MsaScreen popped = screens.pop();
			popped.dispose();
			hasbeenShown.remove(popped);
			--pop;
		}
	}

	public boolean isScreen(MsaScreen screen) {
		return this.screen == screen;
	}

	public void back() {
		// The current screen is always disposed. The revealed screen only resumes if it was shown
		// since the last resume(); otherwise it is shown and sized to the current window.
		if (screens.size() > 0) {
			screen.hide();
			screen.dispose();
			hasbeenShown.remove(screen);
			screen = screens.pop();
			if (hasbeenShown.contains(screen)) {
				updateInput(screen);
				screen.resume();
			}
			else {
				updateInput(screen);
				screen.show();
				screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
				hasbeenShown.add(screen);
			}
		}
		else if (!(screen instanceof MainMenu)) {
			toMainMenu();
		}
		else {
			// Only the main menu with an empty stack asks to exit. BACK and DEL answer no.
			new MyDialog("", getBlackSkin()) {
				{
					text(Management.getInstance().getTexts().get("exit"));
					button(Management.getInstance().getTexts().get("yes"), true);
					button(Management.getInstance().getTexts().get("no"), false);
					key(Keys.BACK, false);
					key(Keys.DEL, false);
				}

				protected void result(Object object) {
					if ((Boolean) object) {
						Management.getInstance().getDeviceIdentity().exit();
					}

				}
			}.show(stage);
		}
		updateMusic();
		updateAds();
	}

	private void updateInput(MsaScreen screen) {
		// A new multiplexer is built for each screen. The stage comes first so dialogs and
		// messages get input before the screen does. A screen returning true handles back itself.
		InputMultiplexer multi = new InputMultiplexer();		
		multi.addProcessor(stage);

		if (!screen.addInputProcessors(multi)) {
			multi.addProcessor(backKeyHandler);
		}

		Gdx.input.setInputProcessor(multi);
	}

	/**
	 * Stores the main thread, access it to check if thread is the same
	 */
	private static Thread mainThread;

	/**
	 * Check if thread is still the same
	 * @return true if current thread is the same as the one that createad this
	 * game.
	 */
	public static boolean onMainThread() {
		return (Thread.currentThread() == mainThread);
	}

	/**
	 * Show a message to the user, messages are appended at the bottom of the
	 * screen
	 * @param msg
	 */
	public void showMessage(final String msg) {
		Gdx.app.log("MSA", "Message: " + msg);
		// Posted so the label is built on the render thread, which lets callers use any thread.
		Gdx.app.postRunnable(new Runnable() {

			public void run() {
				final Label label = new Label(msg, skin);
				// The style is copied so that changing its background and colour leaves the shared
				// skin style untouched.
				label.setStyle(new LabelStyle(label.getStyle()));
				label.getStyle().background = Utils.getInstance().getBackground(Color.WHITE);
				label.getStyle().fontColor = Color.BLACK;
				label.setWrap(true);
				label.setAlignment(Align.center);
				label.addListener(new ClickListener() {
					@Override
					public void clicked(InputEvent event, float x, float y) {
						label.remove();
					}
				});
				// Width leaves 2*getPpcY pixels of margin. Each message is a new table row, so
				// messages stack at the bottom.
				table.add(label).prefWidth(Gdx.graphics.getWidth() - 2 * Gdx.graphics.getPpcY())
						.prefHeight(label.getPrefHeight() * 2).center().row();
				// The label stays 2 s, fades over 0.5 s and is removed. A tap removes it earlier.
				label.addAction(Actions.sequence(Actions.delay(2), Actions.fadeOut(.5f), Actions.removeActor()));
			}

		});
	}
	
	/**
	 * Resend all pending web requests
	 */
	public void resendIfAvailable() {
		// Skipped during a GameScreen. The reachability check and retries run on the async
		// executor, away from the render thread.
		if(!(screen instanceof GameScreen)) {
			// try sending unsent request
			Management.getInstance().getAsyncExecutor().execute(new Runnable() {
				@Override
				public void run() {
					if (Management.getInstance().getWebHelper().isServerReachable()) {
						for (String req : Management.getInstance().getDatabaseHelper().getRequests()) {
							Management.getInstance().getWebHelper().retry(req);
						}
					}
				}
			});
		}
	}

	private static double beta42() {
		Random rnd = new Random();
		// The 4th smallest of 5 uniform samples is Beta(4, 2) distributed
		double[] number = new double[2*2+1];
		for(int n=0; n<number.length; ++n) {
			number[n] = rnd.nextDouble();
		}
		Arrays.sort(number);
		// Index 3 of the sorted 5 values is the 4th smallest. The result lies in [0,1) with mean
		// 4/6.
		return number[3];
	}

	/**
	 * Blends the two handicaps, weighted toward mine on my move and toward the enemy's otherwise.
	 * With my 0.2, enemy 0.8 and part 0.75: 0.2*0.75+0.8*0.25 = 0.35.
	 */
	public static float computeDifficulty(Challenge chal, boolean isMyMove) {
		double part = beta42();
		if(!isMyMove) {
			part = 1.0 - part;
		}
		return (float) (chal.getMyhandicap() * part + chal.getEnemyhandicap() * (1.0 - part)); 
	}

	/**
	 * A win gains more the stronger the opponent is: my 0.3 against 0.5 gives exp(0.4)*0.01 ≈
	 * 0.0149. The same loss gives -exp(-0.4)*0.008 ≈ -0.0054. A draw only counts as a win when my
	 * handicap is lower; otherwise it gives 0.
	 */
	public static double computeDeltaHandicap(Challenge chal) {
		double deltahandicap = 0;
		if (chal.getResult() == Outcome.Won) {
			deltahandicap = win(chal.getMyhandicap(), chal.getEnemyhandicap());
		}
		else if (chal.getResult() == Outcome.Loss) {
			deltahandicap = lose(chal.getMyhandicap(), chal.getEnemyhandicap());
		}
		else if (chal.getResult() == Outcome.Draw) {
			if (chal.getMyhandicap() < chal.getEnemyhandicap()) {
				deltahandicap = win(chal.getMyhandicap(), chal.getEnemyhandicap());
			}
		}

		// Check if deltahandicap is in range of 0 1
		deltahandicap = Math.min(deltahandicap, 1 - chal.getMyhandicap());
		deltahandicap = Math.max(deltahandicap, -chal.getMyhandicap());
		return deltahandicap;
	}

	private static double win(double myhand, double oppo) {
		return Math.exp((oppo - myhand) * 2.) * .01;
	}

	private static double lose(double myhand, double oppo) {
		return -Math.exp((myhand - oppo) * 2.) * .008;
	}

	/**
	 * Get drawable with given name, ensure that the height is the same for all
	 * buttons
	 * @param key Key in atlas
	 * @return A drawable scaled to the common height
	 */
	public Drawable getTinyButton(String key) {
		// Height is the larger of 0.5*ppcX and a twentieth of the width, and the width keeps the
		// region's aspect ratio. At 1080 px wide with ppcX 160: max(80, 54) = 80, so a 64x32
		// region becomes 160x80. The size is fixed on first request per key.
		TextureRegionDrawable d = tiny.get(key);
		if (d == null) {
			float height = Gdx.graphics.getPpcX() * .5f;
			height = Math.max(height, Gdx.graphics.getWidth() / 10f * .5f);
			d = new TextureRegionDrawable(getButtons().findRegion(key));
			d.setMinWidth(d.getMinWidth() * height / d.getMinHeight());
			d.setMinHeight(height);
			tiny.put(key, d);
		}
		return d;
	}
	
	/**
	 * Get small drawable of same size
	 * @param key name of button
	 * @return draw with button
	 */
	public Drawable getSmallButton(String key) {
		// Same as getTinyButton() with factor 0.75 in place of 0.5.
		TextureRegionDrawable drawable = small.get(key);
		if (drawable == null) {
			float height = Gdx.graphics.getPpcX() * .75f;
			height = Math.max(height, Gdx.graphics.getWidth() / 10f * .75f);
			drawable = new TextureRegionDrawable(getButtons().findRegion(key));
			drawable.setMinWidth(drawable.getMinWidth() * height / drawable.getMinHeight());
			drawable.setMinHeight(height);
			small.put(key, drawable);
		}
		return drawable;
	}

	/**
	 * Cached at the atlas region's own size, unscaled.
	 */
	public Drawable getBigButton(String key) {
		TextureRegionDrawable drawable = big.get(key);
		if (drawable == null) {
			drawable = new TextureRegionDrawable(getButtons().findRegion(key));
			big.put(key, drawable);
		}
		return drawable;
	}	

	private HashMap<String, TextureRegionDrawable> small = new HashMap<String, TextureRegionDrawable>();
	private HashMap<String, TextureRegionDrawable> tiny = new HashMap<String, TextureRegionDrawable>();
	private HashMap<String, TextureRegionDrawable> big = new HashMap<String, TextureRegionDrawable>();

	private String[] adj;
	private String[] noun;
	private String[] tld;

	public String generateAddress(Random rnd) {
		if(adj == null) {
			adj = Gdx.files.internal("data/adjectives.txt").readString().split("\n");
			noun = Gdx.files.internal("data/nouns.txt").readString().split("\n");
			tld = Gdx.files.internal("data/tld.txt").readString().split("\n");						
		}
		return adj[rnd.nextInt(adj.length)] + "." + noun[rnd.nextInt(noun.length)]
				+ "@" + noun[rnd.nextInt(noun.length)] + "." + tld[rnd.nextInt(tld.length)];		
	}
	
}
