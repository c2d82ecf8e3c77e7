package com.pridalix.msa;

import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.pridalix.msa.menu.MainMenu;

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
		IntroScreen intro = driver.waitFor(IntroScreen.class);
		ImageButton start = GameDriver.find(GameDriver.stage(intro).getRoot(), a -> a instanceof ImageButton);
		driver.click(start);
		driver.waitFor(MainMenu.class);
	}
}
