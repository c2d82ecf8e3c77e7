package com.pridalix.msa;

import org.junit.After;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * A test of the running game: its files go in a fresh folder, and the program is ended after the test.
 */
public abstract class GameTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	protected GameDriver driver;

	@After
	public void exit() throws Exception {
		driver.exit();
	}
}
