/*
 * Checks the exit question on the main menu. Back (DEL) opens a dialog whose buttons carry the
 * current language's yes and no texts; no keeps the game on the same menu and yes stops it.
 * backAndAnswer finds the answer button anywhere on the game's stage by its exact text and clicks
 * it.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class QuitTest extends GameTest {

	/** Presses back and answers the exit question */
	private void backAndAnswer(String key) throws Exception {
		driver.key(Input.Keys.DEL);
		String answer = Management.getInstance().getTexts().get(key);
		Group root = driver.call(() -> GameDriver.stage(driver.game).getRoot());
		TextButton button = driver.call(() -> GameDriver.find(root, a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(answer)));
		driver.click(button);
	}

	@Test
	public void backOnTheMainMenuAsksNoStaysYesEnds() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		MainMenu menu = driver.toMainMenu();
		backAndAnswer("no");
		Group root = driver.call(() -> GameDriver.stage(driver.game).getRoot());
		// Waits up to 100 times 100 ms for the dialog to leave the stage before checking the
		// screen and the running state.
		for (int i = 0; i < 100 && driver.call(() -> GameDriver.find(root, a -> a instanceof Dialog)) != null; i++)
			Thread.sleep(100);
		assertTrue(driver.screen() == menu && driver.isRunning());
		backAndAnswer("yes");
		// Gives the game up to 300 times 100 ms, about 30 seconds, to stop.
		for (int i = 0; i < 300 && driver.isRunning(); i++)
			Thread.sleep(100);
		assertFalse(driver.isRunning());
	}
}
