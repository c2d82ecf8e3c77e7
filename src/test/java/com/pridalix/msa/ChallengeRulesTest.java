package com.pridalix.msa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pridalix.msa.game.challenge.Challenge;
import com.pridalix.msa.game.challenge.ChallengeGame;
import com.pridalix.msa.game.challenge.Outcome;
import com.pridalix.msa.game.mode.GameMode;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules a friend challenge's outcome rests on (a result of -1: not played, -2: too late). The
 * game modes need GL, so the game runs in its window meanwhile.
 */
public class ChallengeRulesTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	static GameDriver driver;
	/** Modes where more and where less is better */
	static GameMode more, less;

	@BeforeClass
	public static void start() throws Exception {
		driver = new GameDriver(dir.newFile());
		driver.run(() -> {
			more = GameMode.sedulousSquirrel;
			less = GameMode.longDistance;
		});
	}

	@AfterClass
	public static void exit() throws Exception {
		driver.exit();
	}

	static ChallengeGame game(GameMode mode, float mine, float enemy, boolean enemyFirst) {
		return new ChallengeGame(null, 0, mode, 0, mine, enemy, 0, enemyFirst, .5f, .5f, null);
	}

	/** The outcome of a challenge of games in one mode, results as pairs mine, enemy; the setter alternates */
	static Outcome challenge(GameMode mode, boolean enemyFirst, float... results) {
		ChallengeGame[] games = new ChallengeGame[results.length / 2];
		for (int i = 0; i < games.length; i++)
			games[i] = game(mode, results[2 * i], results[2 * i + 1], enemyFirst != (i % 2 == 1));
		return Challenge.computeResult(games);
	}

	@Test
	public void gameWonByTheBetterResultOfItsMode() {
		assertTrue(more.getGoal().isGreaterBetter());
		assertFalse(less.getGoal().isGreaterBetter());
		for (GameMode m : new GameMode[] {more, less}) {
			float good = m == more ? 2 : 1, bad = 3 - good;
			ChallengeGame won = game(m, good, bad, false), lost = game(m, bad, good, true);
			assertEquals(Outcome.Won, won.getOutcome());
			assertTrue(won.isMyWin() && !won.isEnemyWin());
			assertEquals(Outcome.Loss, lost.getOutcome());
			assertTrue(lost.isEnemyWin() && !lost.isMyWin());
			ChallengeGame draw = game(m, good, good, false);
			assertEquals(Outcome.Draw, draw.getOutcome());
			assertFalse(draw.isMyWin() || draw.isEnemyWin());
			// a cancelled game has the mode's worst result
			ChallengeGame cancelled = game(m, m.getCancelResult(), bad, true);
			assertEquals(Outcome.Loss, cancelled.getOutcome());
			assertTrue(cancelled.isEnemyWin() && !cancelled.isMyWin());
			// an open game runs and is nobody's win; a player too late loses it
			ChallengeGame open = game(m, good, -1, false);
			assertEquals(Outcome.Running, open.getOutcome());
			assertFalse(open.isMyWin() || open.isEnemyWin());
			assertEquals(Outcome.Loss, game(m, -2, -1, true).getOutcome());
			assertEquals(Outcome.Won, game(m, good, -2, false).getOutcome());
		}
	}

	@Test
	public void challengeEndsAfterFiveGamesAndTheFirstPlayerLosesADraw() {
		// four games answered and the fifth open: still running, though four are won
		assertEquals(Outcome.Running, challenge(more, false, 2, 1, 2, 1, 2, 1, 2, 1, 2, -1));
		assertEquals(Outcome.Won, challenge(more, false, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1));
		assertEquals(Outcome.Loss, challenge(less, true, 2, 1, 1, 2, 2, 1, 1, 2, 2, 1));
		// as many wins on both sides: the first player loses; equal results count for neither side
		assertEquals(Outcome.Loss, challenge(more, false, 2, 1, 1, 2, 1, 1, 1, 1, 1, 1));
		assertEquals(Outcome.Won, challenge(more, true, 2, 1, 1, 2, 1, 1, 1, 1, 1, 1));
		assertEquals(Outcome.Loss, challenge(less, true, 1, 1, 1, 1, 1, 1, 1, 1, 2, 1));
		assertEquals(Outcome.Won, challenge(less, true, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1));
		// a player too late loses the challenge at once
		assertEquals(Outcome.Loss, challenge(more, false, 2, 1, -2, -1));
		assertEquals(Outcome.Won, challenge(more, true, 1, 2, 2, -2));
		// the result changes from running to decided once, when the fifth game is answered
		Challenge c = new Challenge(1, true, 2, "B", .5, .5, Outcome.Running, 0);
		ChallengeGame[] games = {game(more, 2, 1, false), game(more, 2, 1, true), game(more, 2, 1, false),
				game(more, 2, 1, true), game(more, 2, -1, false)};
		assertFalse(c.updateResult(games));
		games[4].setEnemyResult(1);
		assertTrue(c.updateResult(games));
		assertEquals(Outcome.Won, c.getResult());
		assertFalse(c.updateResult(games));
	}
}
