/*
 * Drives the running game from the main menu into the options screen and checks that each option
 * takes effect at once and is still in the SQLite file after the game exits. Roll inversion is
 * checked by comparing a fresh Player's roll and pitch rates before and after the click. Language
 * is checked by waiting for the options screen to be rebuilt with translated labels. The control
 * strip height is checked through ControlMenu's ok, and again after Reset followed by cancel. The
 * last block reopens the database file over a new JDBC connection, so the stored values are read
 * apart from the game's own helper.
 */
package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.SelectBox;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.game.management.Management;
import com.pridalix.msa.menu.ControlMenu;
import com.pridalix.msa.menu.MainMenu;
import com.pridalix.msa.menu.OptionsMenu;

import org.junit.Test;

import java.io.File;
import java.sql.DriverManager;

/**
 * Options: the box beside "invert roll" inverts roll in the next round, sound is kept, the
 * language switches the texts, and ControlMenu's ok stores the strip height (cancel and Reset do not).
 */
public class OptionsTest extends GameTest {

	@Test
	public void optionsActAndPersist() throws Exception {
		File db = dir.newFile("data.sqlite");
		driver = new GameDriver(db);
		MainMenu main = driver.toMainMenu();
		// The Optionen button is found by its label text anywhere on the main menu's stage, and
		// driver.call hands the found actor back for the click.
		driver.click(driver.call(() -> GameDriver.find(GameDriver.stage(main).getRoot(), driver.button("Optionen"))));
		OptionsMenu options = driver.waitFor(OptionsMenu.class);

		// A new Player is built for each rate, so each value reflects only the current options.
		// Inverting roll should only negate the roll rate: a rate of 0.8 becomes -0.8 while pitch
		// stays equal, which is why both assertions use a delta of 0.
		float[] roll = driver.call(() -> new float[] { newPlayer().getRollPerSecond(1, -1), newPlayer().getPitchPerSecond(1, 1) });
		driver.click(beside(options, "invertroll"));
		driver.click(beside(options, "sound"));
		float[] now = driver.call(() -> new float[] { newPlayer().getRollPerSecond(1, -1), newPlayer().getPitchPerSecond(1, 1) });
		assertEquals(-roll[0], now[0], 0);
		assertEquals(roll[1], now[1], 0);
		// The private enabled flag of the sounds object is read by reflection through
		// GameDriver.get. It must be true after a single click, so a fresh database starts with
		// sound off.
		assertTrue((Boolean) GameDriver.get(Management.getInstance().getSounds(), "enabled"));

		SelectBox<?> lang = GameDriver.find(GameDriver.stage(options).getRoot(), a -> a instanceof SelectBox);
		// Changing the selection replaces the options screen with a new instance. waitForNew
		// detects that by identity, and the German label Sprache on the new screen shows that
		// index 1 took effect.
		driver.run(() -> lang.setSelectedIndex(1));
		OptionsMenu german = waitForNew(options);
		assertNotNull(GameDriver.find(GameDriver.stage(german).getRoot(), a -> a instanceof Label
				&& ((Label) a).getText().toString().equals("Sprache")));
		SelectBox<?> lang2 = GameDriver.find(GameDriver.stage(german).getRoot(), a -> a instanceof SelectBox);
		// Switching back to index 0 leaves English stored, which the final check reads as en.
		driver.run(() -> lang2.setSelectedIndex(0));
		OptionsMenu english = waitForNew(german);
		assertNotNull(GameDriver.find(GameDriver.stage(english).getRoot(), a -> a instanceof Label
				&& ((Label) a).getText().toString().equals("Language")));

		// a tap in the left column moves the strips; ok stores them
		ControlMenu control = config(english);
		// The touch at x 5 falls in the left column. With y given as height minus 300, the stored
		// CONTROLY value should read 300, within 1.
		driver.touch(5, Gdx.graphics.getHeight() - 300);
		driver.click(button(control, text("ok")));
		driver.waitFor(OptionsMenu.class);
		// The default of -1 makes a missing CONTROLY key fail the assertion instead of matching by
		// chance.
		DatabaseHelper h = Management.getInstance().getDatabaseHelper();
		assertEquals(300, h.getFloatConfig("CONTROLY", -1), 1);
		// Reset then cancel leaves them
		control = config(english);
		// Reset is matched by its literal text, while ok and cancel go through the text table.
		driver.click(button(control, "Reset"));
		driver.click(button(control, text("cancel")));
		driver.waitFor(OptionsMenu.class);
		assertEquals(300, h.getFloatConfig("CONTROLY", -1), 1);

		// Exiting before the file is reopened means the values read below come from the file
		// rather than from the running game's helper.
		driver.exit();
		h = new DatabaseHelper(DriverManager.getConnection("jdbc:sqlite:" + db.getPath()));
		// Both switchRoll and sound are read back as the string 1 once they have been switched on.
		assertEquals("1", h.singleStringSql("select switchRoll from Login"));
		assertEquals("1", h.singleStringSql("select sound from Login"));
		assertEquals("en", h.getLanguage());
		assertEquals(300, h.getFloatConfig("CONTROLY", -1), 1);
	}

	/**
	 * Builds a Player with fixed arguments, used only to read its per-second rotation rates under
	 * the current options.
	 */
	private static Player newPlayer() {
		return new Player(false, null, 5, 0.5f);
	}

	/** The check box in the row of the label with the given text key */
	private Actor beside(OptionsMenu menu, String key) throws Exception {
		return driver.call(() -> {
			String text = Management.getInstance().getTexts().get(key);
			Label label = GameDriver.find(GameDriver.stage(menu).getRoot(), a -> a instanceof Label
					&& ((Label) a).getText().toString().equals(text) && !(a.getParent() instanceof CheckBox));
			Group row = label.getParent();
			Actor box = row.getChild(row.getChildren().indexOf(label, true) + 1);
			return (CheckBox) box;
		});
	}

	/**
	 * Finds a TextButton by exact text anywhere on the menu's stage. The menu is typed as Object
	 * so that both OptionsMenu and ControlMenu can be passed in.
	 */
	private TextButton button(Object menu, String text) throws Exception {
		return driver.call(() -> GameDriver.find(GameDriver.stage(menu).getRoot(), a -> a instanceof TextButton
				&& ((TextButton) a).getText().toString().equals(text)));
	}

	private String text(String key) throws Exception {
		return driver.call(() -> Management.getInstance().getTexts().get(key));
	}

	/**
	 * Opens ControlMenu through the button whose text is the config entry, and returns the menu
	 * once it is the current screen.
	 */
	private ControlMenu config(OptionsMenu menu) throws Exception {
		driver.click(button(menu, text("config")));
		return driver.waitFor(ControlMenu.class);
	}

	/**
	 * Polls every 50 ms until the current screen is no longer the given instance. Without this
	 * identity check, waitFor could return the old options screen at once.
	 */
	private OptionsMenu waitForNew(OptionsMenu old) throws Exception {
		while (driver.screen() == old)
			Thread.sleep(50);
		return driver.waitFor(OptionsMenu.class);
	}
}
