package com.pridalix.msa.game.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalix.msa.desktop.DesktopLauncher;
import com.pridalix.msa.utils.TopListEntry;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The played counts kept for the friend challenges until the next challenge update clears them,
 * also after the day's top list was stored and a challenge with no count was looked up.
 */
public class PlayedChallengesTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void clearedAfterTheDailyTopListAndALookupOfAChallengeWithNoRow() throws Exception {
		DesktopLauncher.createGame(dir.newFile("data.sqlite"));
		DatabaseHelper h = Management.getInstance().getDatabaseHelper();
		h.addCotDTopList(new TopListEntry(0, "bob", 1, 2, 30, null));
		h.setChallengesPlayed(1, 2);
		assertEquals(2, h.getChallengesPlayed(1));
		assertEquals(0, h.getChallengesPlayed(7));
		assertTrue(h.hasUnsubmittedPlayedChallenges());
		h.clearPlayedChallenges();
		assertFalse(h.hasUnsubmittedPlayedChallenges());
	}
}
