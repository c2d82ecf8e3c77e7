/*
 * Exercises the address book in DatabaseHelper directly over a JDBC SQLite connection to a
 * temporary file, with no game running. Saving the same entry twice keeps it once, and removal
 * takes effect at once. Each step is checked again through a fresh helper on a new connection,
 * which shows it reached the file.
 */
package com.pridalix.msa.game.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.sql.DriverManager;

/**
 * The free-play address book: what FreePlayMenu's Save, its red colour and its fling delete rest on.
 */
public class AddressBookTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/**
	 * Builds a new helper on its own connection at each call, and earlier connections stay open.
	 */
	private static DatabaseHelper open(File db) throws Exception {
		return new DatabaseHelper(DriverManager.getConnection("jdbc:sqlite:" + db.getPath()));
	}

	@Test
	public void savedOnceShownAsSavedDeletedAndKeptAcrossConnections() throws Exception {
		File db = dir.newFile("data.sqlite");
		DatabaseHelper h = open(db);
		assertFalse(h.containsAddress("bob@example.org"));
		h.saveAddress("bob@example.org");
		h.saveAddress("bob@example.org");
		h.saveAddress("eve@example.org");
		assertTrue(h.containsAddress("bob@example.org"));
		// Three saves of two distinct entries leave a size of 2.
		assertEquals(2, h.getAddresses().size);

		h = open(db);
		assertTrue(h.containsAddress("bob@example.org"));
		h.removeAddress("bob@example.org");
		assertFalse(h.containsAddress("bob@example.org"));

		h = open(db);
		assertFalse(h.containsAddress("bob@example.org"));
		// After the removal, the remaining entry is both the first and the only one.
		assertEquals("eve@example.org", h.getAddresses().first());
		assertEquals(1, h.getAddresses().size);
	}
}
