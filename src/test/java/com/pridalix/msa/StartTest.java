package com.pridalix.msa;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startOpensIntroAndItsStartButtonTheMainMenu() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.toMainMenu();
	}
}
