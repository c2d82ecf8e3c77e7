package com.pridalix.msa;

import com.pridalix.msa.game.management.DatabaseHelper;
import com.pridalix.msa.menu.ChallengeFriendMenu;

import org.junit.Test;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;

/**
 * Messages that the push service stored while the game was not running open the challenge menu
 * on the next start.
 */
public class MessagesWaitingTest extends GameTest {

	@Test
	public void storedMessagesOpenTheChallengeMenuOnStart() throws Exception {
		File db = dir.newFile("data.sqlite");
		try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + db)) {
			new DatabaseHelper(c).addGcmMessage("game", "Bob", 1);
		}
		driver = new GameDriver(db);
		driver.waitFor(ChallengeFriendMenu.class);
	}
}
