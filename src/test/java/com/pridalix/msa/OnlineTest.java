package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.game.Login;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.menu.BaseMenu;
import com.pridalix.msa.menu.ChallengeChooseModeMenu;
import com.pridalix.msa.menu.ChallengeFriendMenu;
import com.pridalix.msa.menu.ChallengeGamesMenu;
import com.pridalix.msa.menu.ChallengeOfTheDayMenu;
import com.pridalix.msa.menu.FourTileMenu;
import com.pridalix.msa.menu.MainMenu;
import com.pridalix.msa.menu.NewChallengeFriendMenu;
import com.pridalix.msa.menu.StatisticsMenu;
import com.pridalix.msa.server.GameServer;
import com.pridalix.msa.utils.ColumnList;
import com.pridalix.msa.utils.TopListEntry;
import com.pridalix.msa.utils.Utils;
import com.pridalix.msa.utils.plotting.Barplot;
import com.pridalix.msa.utils.plotting.Histogram;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

/**
 * The online jobs, each with two players (two databases) in the running game against the game server
 * stand-in; the players take turns in the one window.
 */
public class OnlineTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static GameServer server;
	static GameDriver driver;
	static MsaGame game;
	static int names;

	@BeforeClass
	public static void start() throws Exception {
		server = GameServer.start(0);
		System.setProperty("msa.server", "http://127.0.0.1:" + server.getPort() + GameServer.GAME_PATH);
		driver = new GameDriver(dir.newFile());
		game = driver.game;
		driver.toMainMenu();
	}

	@AfterClass
	public static void exit() throws Exception {
		driver.exit();
		server.stop();
	}

	@Test
	public void registerLogOutLogInAndWrongPin() throws Exception {
		register("Anna");
		// the game keeps one Login object, which log out and log in change, so its values are copied
		Login l = login();
		int id = l.getId(), pin = l.getPin();
		String name = l.getName();
		assertTrue(pin > 0);
		driver.run(() -> Management.getInstance().getDatabaseHelper().setCampaignLevel(GameMode.shortDistance, 3));
		driver.click(await(driver.button("LogOUT")));
		await(label("Id: " + id));
		await(label("PIN: " + pin));
		press("ok");
		waitUntil(() -> login().getId() == -1);
		// a PIN too long for an int is cut to nine digits, so it is a wrong one
		logIn(id, pin + "0000000000");
		await(a -> a instanceof Label && ((Label) a).getText().toString().contains("Wrong id or PIN"));
		assertEquals(-1, login().getId());
		press("ok");
		logIn(id, pin);
		waitUntil(() -> login().getId() == id && login().getName().equals(name));
		// logged in again as the same player, who keeps what was stored
		assertEquals(3, (int) driver.call(() -> Management.getInstance().getDatabaseHelper().getCampaignLevel(GameMode.shortDistance)));
	}

	@Test
	public void dayChallengeRankedAndTopTenShowsBoth() throws Exception {
		String a = register("Dora").getDatabaseHelper().getLogin().getName();
		playDay(false);
		String b = register("Emil").getDatabaseHelper().getLogin().getName();
		GameScreen gs = playDay(true);
		assertNotNull("the leader's ghost", GameDriver.get(gs, "recording"));
		ArrayList<String> top = new ArrayList<>();
		for (TopListEntry e : dayList(1))
			top.add(e.getName());
		assertTrue(top.toString(), top.contains(a) && top.contains(b));
	}

	@Test
	public void dayTextNamesTheUtcDayWestOfUtc() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"));
		try {
			ChallengeOfTheDayMenu menu = dayMenu();
			int today = today(menu);
			DateFormat utc = DateFormat.getDateInstance(DateFormat.SHORT);
			utc.setTimeZone(TimeZone.getTimeZone("UTC"));
			String text = driver.call(() -> (String) GameDriver.invoke(menu, "getElementFirstTouchText", today));
			assertTrue(text, text.endsWith(utc.format(new Date())));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void friendChallengePlayedToTheEnd() throws Exception {
		Management a = register("Fritz"), b = register("Gerd");
		String bName = b.getDatabaseHelper().getLogin().getName();
		use(a);
		driver.run(() -> game.setScreen(new NewChallengeFriendMenu(game)));
		touch(driver.waitFor(NewChallengeFriendMenu.class), -1);
		// a backspace in the name field edits it and leaves the dialog open
		TextField name = await(x -> x instanceof TextField);
		driver.run(() -> name.getStage().setKeyboardFocus(name));
		driver.key(Input.Keys.BACKSPACE);
		Thread.sleep(1000);
		assertNotNull(driver.call(name::getStage));
		type(bName);
		press("search");
		com.badlogic.gdx.scenes.scene2d.ui.List<?> found = await(x -> x instanceof com.badlogic.gdx.scenes.scene2d.ui.List);
		driver.run(() -> found.setSelectedIndex(0));
		press("start");
		int cid = (Integer) GameDriver.get(driver.waitFor(ChallengeGamesMenu.class), "cid");
		for (int i = 0; i < MsaGame.NUM_GAMES; i++) {
			Management set = i % 2 == 0 ? a : b, answer = i % 2 == 0 ? b : a;
			touch(gamesMenu(set, cid, i == 0 ? "MeInitialGame" : "MeNextToChallengeFriend"), -1);
			touch(driver.waitFor(ChallengeChooseModeMenu.class), 0);
			endRound();
			int n = i + 1;
			waitUntil(() -> games(cid).length == n);
			touch(gamesMenu(answer, cid, "MeChallengedByFriend"), -1);
			assertNotNull("the setter's ghost", GameDriver.get(driver.waitFor(GameScreen.class), "recording"));
			endRound();
			waitUntil(() -> games(cid).length == n && games(cid)[n - 1].isFinished());
		}
		// the answerer of the last game leaves it with back, sees the outcome and takes the rematch
		driver.key(Input.Keys.BACKSPACE);
		driver.waitFor(ChallengeGamesMenu.class);
		Label result = await(label -> label instanceof Label && ((Label) label).getText().toString().contains(" vs Fritz"));
		String text = result.getText().toString(), won = Outcome.Won + " vs";
		assertTrue(text, text.startsWith(won) || text.startsWith(Outcome.Loss + " vs"));
		press("yes");
		waitUntil(() -> driver.screen() instanceof ChallengeGamesMenu && !GameDriver.get(driver.screen(), "cid").equals(cid)
				&& GameDriver.get(driver.screen(), "state").getClass().getSimpleName().equals("MeInitialGame"));
		// the other player's tile of the old challenge shows the opposite outcome
		use(a);
		driver.run(() -> game.setScreen(new ChallengeFriendMenu(game)));
		Outcome other = text.startsWith(won) ? Outcome.Loss : Outcome.Won;
		waitUntil(() -> Management.getInstance().getDatabaseHelper().getChallenge(cid).getResult() == other);
		// the other player's statistics: a bar of the one challenge against B, bars of its games by mode
		driver.run(() -> game.setScreen(new StatisticsMenu(game)));
		await(label(Management.getInstance().getTexts().format("vsgames", bName, b.getDatabaseHelper().getLogin().getId(), 1)));
		waitUntil(() -> {
			ArrayList<Actor> bars = new ArrayList<>();
			collect(GameDriver.stage(driver.screen()).getRoot(), x -> x instanceof Barplot, bars);
			float n = 0;
			for (Actor bar : bars)
				for (float f : (float[]) GameDriver.get(bar, "freq"))
					n += f;
			return n == 1 + MsaGame.NUM_GAMES;
		});
	}

	@Test
	public void statisticsShowRankTopListAndHandicap() throws Exception {
		register("Hans");
		driver.run(() -> game.setScreen(new StatisticsMenu(game)));
		await(a -> a instanceof Label && ((Label) a).getText().toString().matches(".*: \\d+ / \\d+"));
		await(a -> a instanceof Label && ((Label) a).getText().toString().equals("500"));
		Histogram h = await(a -> a instanceof Histogram);
		waitUntil(() -> ((float[]) GameDriver.get(h, "freq"))[50] > 0);
		// refilled with a lower peak, as a refresh can be: a float lands in its step's bin and the bars scale to the new peak
		driver.run(() -> {
			h.clearFreq();
			h.setFreq(30, 0.5f);
		});
		assertEquals(0.5f, ((float[]) GameDriver.get(h, "freq"))[3], 0);
		assertEquals(0.5f, (float) GameDriver.get(h, "maxFreq"), 0);
		ColumnList<?> top = await(a -> a instanceof ColumnList);
		waitUntil(() -> top.getItems().size > 0 && top.getItems().first().toString(1).length() > 0);
		// all of it shown, at its width and height
		assertTrue(driver.call(() -> top.getWidth() >= top.getPrefWidth() && top.getHeight() >= top.getPrefHeight()));
	}

	@Test
	public void resultBarsLabelFractionalTicks() throws Exception {
		// results below one, as a challenge game's result bars can get them: each tick has its own label
		ArrayList<String> labels = new ArrayList<>();
		driver.run(() -> {
			Barplot.BarplotStyle style = new Barplot.BarplotStyle(game.getSkin().get(Barplot.BarplotStyle.class));
			style.font = new BitmapFont() {
				public GlyphLayout draw(Batch batch, CharSequence str, float x, float y) {
					labels.add(str.toString());
					return super.draw(batch, str, x, y);
				}
			};
			Barplot bars = new Barplot(new String[] {"", ""}, style);
			bars.setFreq(0, 0.4f);
			bars.setFreq(1, 0.9f);
			bars.setSize(600, 200);
			game.getStage().getBatch().begin();
			bars.draw(game.getStage().getBatch(), 1);
			game.getStage().getBatch().end();
			style.font.dispose();
		});
		labels.removeIf(String::isEmpty);
		assertEquals(labels.toString(), new HashSet<>(labels).size(), labels.size());
	}

	@Test
	public void offlineFailIconsAndDayResultQueuedThenResent() throws Exception {
		Management a = register("Ida"), b = register("Jan");
		use(a);
		int port = server.getPort();
		server.stop();
		try {
			// each statistics request ends with its fail icon, the top list's too
			driver.run(() -> game.setScreen(new StatisticsMenu(game)));
			waitUntil(() -> all(x -> x instanceof Image && ((Image) x).getDrawable() instanceof TextureRegionDrawable
					&& ((TextureRegionDrawable) ((Image) x).getDrawable()).getRegion() == Utils.getInstance().getFailTexture()).size() == 4);
			ChallengeOfTheDayMenu menu = dayMenu();
			touch(menu, today(menu));
			endRound();
			String error = Management.getInstance().getTexts().get("errorsend");
			await(x -> x instanceof Label && ((Label) x).getText().toString().startsWith(error));
			assertTrue(driver.call(() -> Management.getInstance().getDatabaseHelper().getNumRequests()) > 0);
		} finally {
			server.listen(port);
		}
		// each screen change resends the queue
		waitUntil(() -> {
			game.toMainMenu();
			return Management.getInstance().getDatabaseHelper().getNumRequests() == 0;
		});
		String name = a.getDatabaseHelper().getLogin().getName();
		use(b);
		ArrayList<String> top = new ArrayList<>();
		for (TopListEntry e : dayList(0))
			top.add(e.getName());
		assertTrue(top.toString(), top.contains(name));
	}

	// ---- helpers

	/** A new player with its own database, registered through the register dialog; it stays in force */
	static Management register(String name) throws Exception {
		Management m = driver.player(dir.newFile());
		use(m);
		driver.click(await(driver.button("LevelGeschafft")));
		type(name + ++names);
		press("ok");
		waitUntil(() -> login().getId() != -1);
		driver.waitFor(MainMenu.class);
		return m;
	}

	static void use(Management m) throws Exception {
		driver.run(() -> {
			GameDriver.use(m);
			game.toMainMenu();
		});
	}

	static void logIn(int id, Object pin) throws Exception {
		driver.waitFor(MainMenu.class);
		// a former dialog's fields are gone first
		waitUntil(() -> all(a -> a instanceof TextField).isEmpty());
		for (int i = 0; i < 20 && driver.call(() -> all(a -> a instanceof TextField).size() < 2); i++) {
			driver.click(await(driver.button("LogIN")));
			Thread.sleep(500);
		}
		driver.run(() -> {
			ArrayList<TextField> f = all(a -> a instanceof TextField);
			f.get(f.size() - 2).setText("" + id);
			f.get(f.size() - 1).setText("" + pin);
		});
		press("ok");
	}

	/** The challenge of the day menu, opened as the current screen */
	static ChallengeOfTheDayMenu dayMenu() throws Exception {
		driver.run(() -> game.setScreen(new ChallengeOfTheDayMenu(game)));
		return driver.waitFor(ChallengeOfTheDayMenu.class);
	}

	/** The index of today's tile */
	static int today(ChallengeOfTheDayMenu menu) {
		return (Integer) GameDriver.get(menu, "shown") - 1;
	}

	/** Today's tile of the challenge of the day played to the finish; waits for the official rank */
	static GameScreen playDay(boolean withGhost) throws Exception {
		ChallengeOfTheDayMenu menu = dayMenu();
		int today = today(menu);
		driver.run(() -> GameDriver.invoke(menu, "firstTouch", today));
		waitUntil(() -> ((Array<?>) GameDriver.get(menu, "topList")).size > 0 == withGhost);
		driver.run(() -> GameDriver.invoke(menu, "secondTouch", today));
		GameScreen gs = endRound();
		String rank = Management.getInstance().getTexts().get("officialrank") + " ";
		await(a -> a instanceof Label && ((Label) a).getText().toString().matches("(?s)" + java.util.regex.Pattern.quote(rank) + "\\d+"));
		return gs;
	}

	/** The server's top list of today as the day tile shows it */
	@SuppressWarnings("unchecked")
	static Array<TopListEntry> dayList(int more) throws Exception {
		ChallengeOfTheDayMenu menu = dayMenu();
		int today = today(menu);
		driver.run(() -> GameDriver.invoke(menu, "firstTouch", today));
		waitUntil(() -> ((Array<?>) GameDriver.get(menu, "topList")).size > more);
		return (Array<TopListEntry>) GameDriver.get(menu, "topList");
	}

	/** Ends the round as reaching the finish does, then leaves it with a key */
	static GameScreen endRound() throws Exception {
		GameScreen gs = driver.waitFor(GameScreen.class);
		waitUntil(() -> GameDriver.get(gs.getContext(), "endAction") != null);
		// a key starts the round; it flies a second, so the recording has samples
		for (int i = 0; i < 20 && !driver.call(() -> gs.getContext().isRunning()); i++) {
			driver.key(Input.Keys.SPACE);
			Thread.sleep(250);
		}
		waitUntil(() -> gs.getContext().getRecorderTotal() > 1);
		driver.run(() -> gs.getContext().getTunnel().getFinish().playerHit(gs.getContext()));
		return gs;
	}

	static ChallengeGame[] games(int cid) {
		DatabaseHelper db = Management.getInstance().getDatabaseHelper();
		return db.getGamesForChallenge(db.getChallenge(cid));
	}

	/** The player's games menu of a challenge once it is in the given state */
	static ChallengeGamesMenu gamesMenu(Management m, int cid, String state) throws Exception {
		use(m);
		driver.run(() -> game.setScreen(new ChallengeFriendMenu(game)));
		waitUntil(() -> Management.getInstance().getDatabaseHelper().getChallenge(cid) != null);
		driver.run(() -> game.setScreen(new ChallengeGamesMenu(game, cid, true)));
		waitUntil(() -> driver.screen() instanceof ChallengeGamesMenu
				&& GameDriver.get(driver.screen(), "state").getClass().getSimpleName().equals(state));
		return (ChallengeGamesMenu) driver.screen();
	}

	/** First and second touch of a tile (-1: the last) */
	static void touch(FourTileMenu menu, int index) throws Exception {
		driver.run(() -> {
			int i = index >= 0 ? index : (Integer) GameDriver.invoke(menu, "getCount") - 1;
			GameDriver.invoke(menu, "firstTouch", i);
			GameDriver.invoke(menu, "secondTouch", i);
		});
	}

	static Login login() throws Exception {
		return driver.call(() -> Management.getInstance().getDatabaseHelper().getLogin());
	}

	static Predicate<Actor> label(String text) {
		return a -> a instanceof Label && ((Label) a).getText().toString().equals(text);
	}

	static void type(String text) throws Exception {
		TextField f = await(a -> a instanceof TextField);
		driver.run(() -> f.setText(text));
	}

	static void press(String key) throws Exception {
		String text = Management.getInstance().getTexts().get(key);
		driver.click(await(a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text)));
	}

	/** All actors on the screen's and the game's stage that the predicate accepts, in drawing order */
	@SuppressWarnings("unchecked")
	static <T extends Actor> ArrayList<T> all(Predicate<Actor> p) {
		ArrayList<T> found = new ArrayList<>();
		ArrayList<Object> screens = new ArrayList<>((java.util.Collection<?>) GameDriver.get(game, "screens"));
		screens.add(GameDriver.get(game, "screen"));
		for (Object screen : screens)
			if (screen instanceof BaseMenu)
				collect(GameDriver.stage(screen).getRoot(), p, (ArrayList<Actor>) found);
		collect(game.getStage().getRoot(), p, (ArrayList<Actor>) found);
		return found;
	}

	static void collect(Group g, Predicate<Actor> p, ArrayList<Actor> found) {
		for (Actor a : g.getChildren()) {
			if (p.test(a))
				found.add(a);
			if (a instanceof Group)
				collect((Group) a, p, found);
		}
	}

	/** Waits for the last such actor */
	static <T extends Actor> T await(Predicate<Actor> p) throws Exception {
		Object[] found = new Object[1];
		waitUntil(() -> {
			ArrayList<Actor> l = all(p);
			found[0] = l.isEmpty() ? null : l.get(l.size() - 1);
			return found[0] != null;
		});
		@SuppressWarnings("unchecked")
		T t = (T) found[0];
		return t;
	}

	static void waitUntil(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 600; i++) {
			if (driver.call(c))
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain");
	}
}
