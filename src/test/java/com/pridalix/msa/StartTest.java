package com.pridalix.msa;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StartTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();
	private GameDriver driver;

	@After
	public void exit() throws Exception {
		driver.exit();
	}

	@Test
	public void startOpensIntroAndItsStartButtonTheMainMenu() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.toMainMenu();
	}
}
