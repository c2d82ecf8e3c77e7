package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.mode.Difficulty;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.menu.CampaignMenu;
import com.pridalix.msa.menu.CampaignModeMenu;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

import java.io.File;
import java.sql.DriverManager;
import java.util.function.Consumer;

/**
 * Campaign: MainMenu, CampaignMenu and CampaignModeMenu as the player taps them; only a won level
 * raises Campaign.level, and the raise outlives the program.
 */
public class CampaignTest extends GameTest {

	@Test
	public void onlyAWonLevelOpensTheNextAndItStaysOpen() throws Exception {
		File db = dir.newFile("data.sqlite");
		driver = new GameDriver(db);
		MainMenu main = driver.toMainMenu();
		driver.tapTile(main, 0);
		driver.tapTile(main, 0);
		CampaignMenu campaign = driver.waitFor(CampaignMenu.class);
		driver.tapTile(campaign, 0);
		driver.tapTile(campaign, 0);
		CampaignModeMenu levels = driver.waitFor(CampaignModeMenu.class);
		assertEquals(20, (int) driver.call(() -> GameDriver.get(levels, "levels")));

		// level 2 is locked: no panel; level 1 is open: panel with the View button
		driver.tapTile(levels, 1);
		assertEquals(null, driver.call(() -> ((Cell<?>) GameDriver.get(levels, "elementCell")).getActor()));
		// a second tap on it starts no round
		driver.tapTile(levels, 1);
		Thread.sleep(2000);
		assertSame(levels, driver.screen());
		driver.tapTile(levels, 0);
		assertNotNull(driver.call(() -> GameDriver.find(GameDriver.stage(levels).getRoot(), driver.button("View"))));

		// cancelled: double back pauses, back cancels
		play(levels, null);
		assertEquals(0, maxLevel(levels));
		// lost: five virus hits strip all layers
		play(levels, c -> {
			Enemy e = new Enemy(c.getTunnel(), new Difficulty(0, 0, false), new Vector3());
			for (int i = 0; i < 5; i++)
				e.playerHit(c);
		});
		assertEquals(0, maxLevel(levels));
		// won: the finish at once beats the time
		play(levels, c -> c.getTunnel().getFinish().playerHit(c));
		assertEquals(1, maxLevel(levels));

		driver.exit();
		DatabaseHelper again = new DatabaseHelper(DriverManager.getConnection("jdbc:sqlite:" + db.getPath()));
		assertEquals(1, again.getCampaignLevel(GameMode.shortDistance));
	}

	/** Plays level 1 (second tap on its selected tile), ends the round by end (null: cancels it), and goes back */
	private void play(CampaignModeMenu levels, Consumer<GameContext> end) throws Exception {
		driver.tapTile(levels, 0);
		driver.tapTile(levels, 0);
		GameScreen game = driver.waitFor(GameScreen.class);
		while (!driver.call(() -> game.getContext().isRunning())) {
			driver.key(Keys.A);
			Thread.sleep(100);
		}
		if (end == null) {
			driver.key(Keys.DEL);
			driver.key(Keys.DEL);
		} else
			driver.run(() -> end.accept(game.getContext()));
		while (driver.screen() == game) {
			driver.key(Keys.BACK);
			Thread.sleep(100);
		}
		assertTrue(driver.call(() -> game.getContext().isEnded()));
		driver.waitFor(CampaignModeMenu.class);
	}

	/** The progress the level tiles are drawn with, once the menu has rebuilt itself */
	private int maxLevel(CampaignModeMenu levels) throws Exception {
		driver.run(() -> levels.render(0));
		return (Integer) driver.call(() -> GameDriver.get(levels, "maxLevel"));
	}
}
