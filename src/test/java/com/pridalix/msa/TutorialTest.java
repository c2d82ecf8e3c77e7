/*
 * Starts from the intro screen, clicks the tutorial entry and follows the HelpScreen round to its
 * finish. The tutorial entry is the second child of the start button's parent. Every 100 ms the
 * loop records each new tutorial message and presses SPACE whenever the round is not running. Each
 * new message checks that the two KeyWingController updatables are present exactly from the ninth
 * message on. At the end the messages seen must equal the texts tutorial1 to tutorial13, in that
 * order.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.utils.Array;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.input.KeyWingController;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class TutorialTest extends GameTest {

	/**
	 * Counts the KeyWingController instances in the screen's private updatables Array, read inside
	 * driver.call.
	 */
	private int wings(HelpScreen help) throws Exception {
		return driver.call(() -> {
			int n = 0;
			for (Object u : (Array<?>) GameDriver.get(help, "updatables"))
				if (u instanceof KeyWingController)
					n++;
			return n;
		});
	}

	@Test
	public void tutorialShowsItsStepsUnlocksSteeringEndsAtTheFinishAndBackReturns() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		IntroScreen intro = driver.waitFor(IntroScreen.class);
		ImageButton start = GameDriver.find(GameDriver.stage(intro).getRoot(), a -> a instanceof ImageButton);
		Actor tutorial = start.getParent().getChildren().get(1);
		driver.click(tutorial);
		HelpScreen help = driver.waitFor(HelpScreen.class);
		GameContext c = help.getContext();
		driver.pace(c);
		Object hud = GameDriver.get(help, "hud");
		List<String> texts = new ArrayList<>();
		for (int i = 1; i <= 13; i++)
			texts.add(Management.getInstance().getTexts().get("tutorial" + i));
		List<String> seen = new ArrayList<>();
		for (int i = 0; i < 3000 && !driver.call(c::isEnded); i++) {
			String message = driver.call(() -> (String) GameDriver.get(hud, "tutorialMessage"));
			if (message != null && !seen.contains(message)) {
				seen.add(message);
				// steering comes with text 9, not before
				assertEquals(seen.toString(), seen.size() >= 9, wings(help) == 2);
			}
			if (!driver.call(c::isRunning))
				driver.key(Input.Keys.SPACE);
			Thread.sleep(100);
		}
		assertTrue(c.getTunnel().getFinish().isHit());
		String last = driver.call(() -> (String) GameDriver.get(hud, "tutorialMessage"));
		// The last message may appear only after the loop has stopped on the ended check, so it is
		// added before the comparison.
		if (!seen.contains(last))
			seen.add(last);
		assertEquals(texts, seen);
		driver.key(Input.Keys.DEL);
		driver.waitFor(MainMenu.class);
	}
}
