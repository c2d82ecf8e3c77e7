/*
 * Drives the free play menu of a running game from the main menu to a round and back. It pushes
 * the speed and length sliders past their caps, closes the dialog that follows and picks a goal.
 * It enters an address through a Swing input dialog, saves it, and removes it again by flinging
 * its entry in the list of saved addresses. It then starts a round with a random address and
 * reopens the menu. Last, it exits the game and opens the same database file directly to check
 * what was stored. The helpers read the menu's private fields by name and poll the Swing windows
 * on the event thread.
 */
package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.utils.ActorGestureListener;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.game.mode.GameMode;
import com.pridalix.msa.menu.FreePlayMenu;
import com.pridalix.msa.menu.MainMenu;
import com.pridalix.msa.utils.BetterList;
import com.pridalix.msa.utils.Utils;

import org.junit.Test;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.sql.DriverManager;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Free play: sliders capped without 'extreme' (and reopened at the cap with no message), goal, an
 * address typed in the desktop's text dialog, saved (red), loaded and flung away; Start plays that
 * tunnel, and the settings outlive the program.
 */
public class FreePlayTest extends GameTest {

	private FreePlayMenu menu;

	@Test
	public void settingsAndAddressSetTheTunnelStartPlays() throws Exception {
		File db = dir.newFile("data.sqlite");
		driver = new GameDriver(db);
		MainMenu main = driver.toMainMenu();
		// A tile answers a first and a second touch, so the same tile is tapped twice to open it.
		driver.tapTile(main, 1);
		driver.tapTile(main, 1);
		menu = driver.waitFor(FreePlayMenu.class);
		DatabaseHelper h = Management.getInstance().getDatabaseHelper();

		Slider speed = field("speed"), length = field("length");
		// Slider values are set on the render thread, which owns the stage; the asserts below read
		// back the capped values.
		driver.run(() -> {
			speed.setValue(1);
			length.setValue(1500);
		});
		assertEquals(0.77f, speed.getValue(), 0.001f);
		assertEquals(1130, length.getValue(), 0);
		String text = driver.call(() -> Management.getInstance().getTexts().format("purchaseextreme",
				Management.getInstance().getTexts().get("speed")));
		assertNotNull(GameDriver.find(GameDriver.stage(menu).getRoot(),
				a -> a instanceof Label && ((Label) a).getText().toString().equals(text)));
		// The first button of the dialog closes it, and the loop polls until the dialog has left
		// its stage, since it can stay there while it closes.
		Dialog dialog = GameDriver.find(GameDriver.stage(menu).getRoot(), a -> a instanceof Dialog);
		driver.click(dialog.getButtonTable().getChild(0));
		while (driver.call(() -> dialog.getStage() != null))
			Thread.sleep(50);
		SelectBox<String> goals = field("goals");
		// The third goal is the one whose id is checked as "suddendeath" once the round starts.
		driver.run(() -> goals.setSelected(GameMode.goals[2].getName()));

		TextField address = field("address");
		// The click opens the desktop text dialog that type answers; the answer reaches the field
		// later, so the field is polled until it holds the text.
		driver.click(address);
		type("bob@example.org");
		while (!driver.call(() -> address.getText().equals("bob@example.org")))
			Thread.sleep(50);
		driver.click(field("saveAddress"));
		assertEquals(Color.RED, address.getStyle().fontColor);

		driver.click(field("loadAddress"));
		BetterList<String> list = driver.call(() -> GameDriver.find(GameDriver.stage(menu).getRoot(), a -> a instanceof BetterList));
		// The entry is selected and then flung with a large horizontal velocity straight through
		// its gesture listener; the next assert shows that this deletes the saved address.
		driver.run(() -> {
			list.setSelected("bob@example.org");
			for (EventListener l : list.getListeners())
				if (l instanceof ActorGestureListener)
					((ActorGestureListener) l).fling(new InputEvent(), 100000, 0, 0);
		});
		assertFalse(h.containsAddress("bob@example.org"));
		driver.touch(1, 1);
		// Saving again stores the address for the check after exit, and a random address then
		// turns the font white again.
		driver.click(field("saveAddress"));
		driver.click(field("randomAddress"));
		assertEquals(Color.WHITE, address.getStyle().fontColor);
		String random = address.getText();

		driver.click(field("start"));
		GameScreen game = driver.waitFor(GameScreen.class);
		// The round's private hash field must equal the hash of the random address shown when
		// Start was pressed.
		assertEquals(Utils.getAddressHash(random), (long) (Long) GameDriver.get(game, "hash"));
		assertEquals("suddendeath", game.getContext().getMode().getGoal().getId());
		driver.run(() -> driver.game.setScreen(new FreePlayMenu(driver.game)));
		FreePlayMenu again = driver.waitFor(FreePlayMenu.class);
		// The capped values were stored, so a fresh menu shows no purchase dialog and keeps the
		// sliders where the first menu left them.
		assertNull(GameDriver.find(GameDriver.stage(again).getRoot(), a -> a instanceof Dialog));
		assertEquals(speed.getValue(), ((Slider) GameDriver.get(again, "speed")).getValue(), 0);
		assertEquals(1130, ((Slider) GameDriver.get(again, "length")).getValue(), 0);

		// The game is ended first, and only then does a new connection read the file.
		driver.exit();
		h = new DatabaseHelper(DriverManager.getConnection("jdbc:sqlite:" + db.getPath()));
		assertEquals(random, h.getPrevFreePlayAddress());
		assertEquals("suddendeath", h.singleStringSql("select goal from FreePlayMode"));
		// The speed column comes back as a string and is parsed before it is compared.
		assertEquals(speed.getValue(), Float.parseFloat(h.singleStringSql("select speed from FreePlayMode")), 0.001f);
		assertTrue(h.containsAddress("bob@example.org"));
	}

	@SuppressWarnings("unchecked")
	private <T> T field(String name) {
		return (T) GameDriver.get(menu, name);
	}

	/** Types into the desktop launcher's text dialog(s) and answers OK */
	private static void type(String text) throws Exception {
		// At 200 tries with a 50 ms sleep each, the dialog gets about 10 seconds to appear.
		for (int tries = 0; tries < 200; tries++) {
			boolean[] done = new boolean[1];
			// Swing components are touched only on the event dispatch thread, and the one-element
			// array carries the result out of the lambda.
			SwingUtilities.invokeAndWait(() -> {
				for (Window w : Window.getWindows()) {
					// Only showing windows are searched, because a window from an earlier dialog
					// can still be listed.
					JOptionPane pane = w.isShowing() ? find(w, JOptionPane.class) : null;
					if (pane != null) {
						find(pane, JTextField.class).setText(text);
						// Setting OK as the pane's value closes its dialog with the text just set.
						pane.setValue(JOptionPane.OK_OPTION);
						done[0] = true;
					}
				}
			});
			if (done[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("no text dialog");
	}

	/**
	 * The search is depth first, so a match inside an earlier child wins over a later sibling; it
	 * returns null when nothing matches.
	 */
	private static <T> T find(Container c, Class<T> type) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child))
				return type.cast(child);
			if (child instanceof Container) {
				T found = find((Container) child, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
