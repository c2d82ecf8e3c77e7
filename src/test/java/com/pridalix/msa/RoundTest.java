/*
 * Goes from the main menu through the campaign to its level list, then plays the first level
 * twice. The first round is paused by two quick back presses and cancelled by further ones; the
 * second is left under driver.pace until it reaches the finish. play opens the first tile, asserts
 * that the round is waiting, and presses SPACE every 100 ms, up to 100 times, until the round
 * runs. Both rounds must return to the same CampaignModeMenu instance.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.mode.GoalProgress;
import com.pridalix.msa.menu.CampaignMenu;
import com.pridalix.msa.menu.CampaignModeMenu;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class RoundTest extends GameTest {

	/** Taps the first tile of the menu twice: the first tap selects it, the second opens it */
	private void openFirstTile() throws Exception {
		driver.touch(196, 230);
		driver.touch(196, 230);
	}

	/** Opens the first level and starts its round with a key */
	private GameContext play() throws Exception {
		openFirstTile();
		GameContext c = driver.waitFor(GameScreen.class).getContext();
		assertFalse(driver.call(c::isRunning));
		for (int i = 0; i < 100 && !driver.call(c::isRunning); i++) {
			driver.key(Input.Keys.SPACE);
			Thread.sleep(100);
		}
		assertTrue(driver.call(c::isRunning));
		return c;
	}

	@Test
	public void doubleBackPausesBackCancelsAndARoundEndsAtTheFinish() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.toMainMenu();
		openFirstTile();
		driver.waitFor(CampaignMenu.class);
		openFirstTile();
		CampaignModeMenu levels = driver.waitFor(CampaignModeMenu.class);

		GameContext c = play();
		// Both key presses are sent in one block, back to back, which is what makes them count as
		// a double back press.
		driver.run(() -> {
			InputProcessor p = Gdx.input.getInputProcessor();
			p.keyDown(Input.Keys.DEL);
			p.keyDown(Input.Keys.DEL);
		});
		assertTrue(driver.call(c::isSuspended));
		// Presses back every 100 ms until the level list is the current screen again. The
		// cancelled round must then report itself both cancelled and ended.
		for (int i = 0; i < 100 && driver.screen() != levels; i++) {
			driver.key(Input.Keys.DEL);
			Thread.sleep(100);
		}
		assertSame(levels, driver.screen());
		assertTrue(c.isCancelled() && c.isEnded());

		c = play();
		driver.pace(c);
		// Allows up to 3000 times 100 ms, five minutes, for the round to end.
		for (int i = 0; i < 3000 && !driver.call(c::isEnded); i++)
			Thread.sleep(100);
		assertTrue(c.getTunnel().getFinish().isHit());
		// hud and progress are private fields, reached through two GameDriver.get calls.
		GoalProgress progress = (GoalProgress) GameDriver.get(GameDriver.get(driver.screen(), "hud"), "progress");
		assertNotNull(progress.getText());
		driver.key(Input.Keys.DEL);
		assertSame(levels, driver.waitFor(CampaignModeMenu.class));
	}
}
