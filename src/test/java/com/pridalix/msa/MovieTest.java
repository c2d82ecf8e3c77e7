/*
 * Sets a movie screen straight after the intro shows and polls its private tunnelAlpha until the
 * value reaches 1. It then waits for the game screen the movie hands over to and checks that its
 * mode is the movie mode.
 */
package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.pridalix.msa.game.mode.GameMode;

import org.junit.Test;

public class MovieTest extends GameTest {

	@Test
	public void movieFadesTheTunnelInAndEndsInAMovieModeRound() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.waitFor(IntroScreen.class);
		MovieScreen movie = driver.call(() -> new MovieScreen(driver.game));
		driver.run(() -> driver.game.setScreen(movie));
		float alpha = 0;
		// 400 polls with a 50 ms sleep each give the fade about 20 seconds.
		for (int i = 0; i < 400 && alpha < 1; i++) {
			Thread.sleep(50);
			alpha = driver.call(() -> (Float) GameDriver.get(movie, "tunnelAlpha"));
		}
		assertEquals(1, alpha, 0.001f);
		GameScreen round = driver.waitFor(GameScreen.class);
		assertSame(GameMode.movieMode, GameDriver.get(round, "mode"));
	}
}
