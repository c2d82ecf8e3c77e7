/*
 * Opens the free play menu's tunnel view and checks its camera, its tunnel line and the way back.
 * turnsFrom polls the camera direction every 20 ms for up to 50 tries, so an input counts only if
 * the direction leaves the earlier value within about a second. The test first confirms the view
 * stays still with no input. It then feeds a drag and an UP key straight to the current
 * InputProcessor, and finally presses DEL to return to the same FreePlayMenu instance.
 */
package com.pridalix.msa;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Mesh;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.menu.FreePlayMenu;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

public class OverviewTest extends GameTest {

	/** Whether the view turns away from the given direction within some frames */
	private boolean turnsFrom(GameContext c, Vector3 direction) throws Exception {
		// 50 tries of 20 ms give about one second. The first component difference larger than 1e-4
		// returns true.
		for (int i = 0; i < 50; i++) {
			if (!driver.call(() -> c.getCamera().getDirection().epsilonEquals(direction, 1e-4f)))
				return true;
			Thread.sleep(20);
		}
		return false;
	}

	@Test
	public void viewShowsTheTunnelTurnedByDragAndKeysAndBackReturns() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.toMainMenu();
		// the second tile, free play: the first tap selects it, the second opens it
		driver.touch(490, 230);
		driver.touch(490, 230);
		FreePlayMenu menu = driver.waitFor(FreePlayMenu.class);
		// view is a private field of FreePlayMenu, read through GameDriver.get.
		driver.click((Actor) GameDriver.get(menu, "view"));
		GameContext c = (GameContext) GameDriver.get(driver.waitFor(OverviewScreen.class), "context");
		// the line drawn along the tunnel runs through all its points, up to the end
		Mesh line = (Mesh) GameDriver.get(c.getTunnel(), "mesh");
		assertEquals(driver.call(line::getNumVertices), driver.call(line::getNumIndices));

		// cpy takes a snapshot, so later comparisons use the direction as it is now, not whatever
		// getDirection returns later.
		Vector3 still = driver.call(() -> c.getCamera().getDirection().cpy());
		assertTrue(!turnsFrom(c, still));
		// The down, two drags and up are sent back to back in one block, moving from x 640 to 800
		// and from y 360 to 380.
		driver.run(() -> {
			InputProcessor p = Gdx.input.getInputProcessor();
			p.touchDown(640, 360, 0, 0);
			p.touchDragged(700, 360, 0);
			p.touchDragged(800, 380, 0);
			p.touchUp(800, 380, 0, 0);
		});
		assertTrue(turnsFrom(c, still));

		Vector3 dragged = driver.call(() -> c.getCamera().getDirection().cpy());
		// After the drag the direction must still be a unit vector, within 1e-3.
		assertTrue(dragged.isUnit(1e-3f));
		driver.run(() -> Gdx.input.getInputProcessor().keyDown(Input.Keys.UP));
		assertTrue(turnsFrom(c, dragged));
		// The key is released only after the turn has been seen, so it is not still held when back
		// is pressed.
		driver.run(() -> Gdx.input.getInputProcessor().keyUp(Input.Keys.UP));

		driver.key(Input.Keys.DEL);
		// assertSame requires back to return to the very menu instance the view was opened from,
		// not to a new one.
		assertSame(menu, driver.waitFor(FreePlayMenu.class));
	}
}
