package com.pridalix.msa;

import static org.junit.Assert.assertNotNull;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.pridalix.msa.menu.MainMenu;

import org.junit.Test;

public class StartTest extends GameTest {

	@Test
	public void startOpensIntroAndItsStartButtonTheMainMenu() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		MainMenu main = driver.toMainMenu();
		// a resize to the size the menu was built for keeps what it shows, here the refresh indicator
		driver.run(() -> {
			main.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
			main.showRefresh();
			main.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		});
		assertNotNull(driver.call(() -> ((Cell<?>) GameDriver.get(main, "refresh")).getTable().getStage()));
		// frames go on with no screen set, and the main menu comes back
		driver.run(() -> driver.game.setScreen(null));
		driver.run(() -> driver.game.toMainMenu());
		driver.waitFor(MainMenu.class);
	}
}
