/*
 * Builds rounds directly as GameContext objects inside driver.run, because the modes need GL. One
 * game is started for the whole class and exited after it. round makes the player and tunnel from
 * the mode with seed 7 and 0.5 and attaches a TunnelFollowingCamera. The Rule table gives each of
 * eight modes its pass mark, whether it may succeed before the finish, how a result is written
 * into the context, and the expected event trace. The tests judge rounds just short of and just
 * past each mark, check cancelled rounds, and compare event traces.
 */
package com.pridalix.msa.game.mode;

import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.GameDriver;
import com.pridalix.msa.IntroScreen;
import com.pridalix.msa.core.GameContext;
import com.pridalix.msa.core.GameEvent;
import com.pridalix.msa.game.Enemy;
import com.pridalix.msa.game.Goodie;
import com.pridalix.msa.game.Player;
import com.pridalix.msa.graphics.camera.TunnelFollowingCamera;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.util.function.BiConsumer;
import java.util.function.Function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The rules of a round (the modes need GL, so the game runs): what viruses and goodies do, and the
 * eight campaign goals, each in a round of the mode that plays it: pass mark, early finish, the
 * events each consumes, cancel result.
 */
public class RoundRulesTest {

	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	private static GameDriver driver;

	@BeforeClass
	public static void start() throws Exception {
		driver = new GameDriver(dir.newFile("data.sqlite"));
		driver.waitFor(IntroScreen.class);
	}

	@AfterClass
	public static void exit() throws Exception {
		driver.exit();
	}

	/** A goal's rules as the mode playing it should show them */
	private static class Rule {
		/**
		 * The mode whose goal is checked, with its results written as game time, tunnel x position
		 * or mode value.
		 */
		final GameMode mode;
		/**
		 * Whether the goal counts as a success as soon as the mark is passed, before the finish is
		 * hit.
		 */
		final boolean early;
		/**
		 * Computes the pass mark from the round's tunnel and player.
		 */
		final Function<GameContext, Float> mark;
		/**
		 * Writes a result value into the context in the form the goal reads.
		 */
		final BiConsumer<GameContext, Float> result;
		/**
		 * The expected trace for the events encrypter, enemy, fastmover and wall. A ! marks an
		 * event the goal consumed, then come any time change such as -5s, any value change such as
		 * +1, and end if the round ended.
		 */
		final String events;

		Rule(GameMode mode, boolean early, Function<GameContext, Float> mark, BiConsumer<GameContext, Float> result, String events) {
			this.mode = mode;
			this.early = early;
			this.mark = mark;
			this.result = result;
			this.events = events;
		}
	}

	private static float len(GameContext c) {
		return c.getTunnel().getDeformation().getTunnelLength();
	}

	/**
	 * Gives the time to cross the tunnel at maximal velocity, for example a length of 300 at 30
	 * per second takes 10.
	 */
	private static float fastest(GameContext c) {
		return len(c) / c.getPlayer().getMaximalVelocity(false, null);
	}

	/**
	 * Gives the time to cross at minimal velocity, for example a length of 300 at 10 per second
	 * takes 30.
	 */
	private static float slowest(GameContext c) {
		return len(c) / c.getPlayer().getMinimalVelocity();
	}

	private static Rule[] rules() {
		BiConsumer<GameContext, Float> time = GameContext::setGameTimeTotal;
		// Stores distance as a fraction of the tunnel length in the x of the tunnel position, so
		// 150 in a tunnel of length 300 sets 0.5.
		BiConsumer<GameContext, Float> distance = (c, v) -> c.getPlayer().getTunnelPosition().x = v / len(c);
		BiConsumer<GameContext, Float> count = GameContext::setModeValue;
		// shortDistance passes three quarters of the way from the fastest to the slowest crossing
		// time, so 10 and 30 give 25. goneIn60's mark is the distance covered in 60 seconds at the
		// mean of the minimal and maximal velocity.
		return new Rule[] {
				new Rule(GameMode.shortDistance, false, c -> fastest(c) + 0.75f * (slowest(c) - fastest(c)), time,
						"encrypter enemy fastmover wall"),
				new Rule(GameMode.goneIn60, true, c -> 60 * (c.getPlayer().getMinimalVelocity() + c.getPlayer().getMaximalVelocity(false, null)) / 2, distance,
						"encrypter!-5s enemy!+5s fastmover wall"),
				new Rule(GameMode.suddenDeath, true, c -> 60f, time,
						"encrypter enemy fastmover wall"),
				new Rule(GameMode.penalty, false, c -> (fastest(c) + slowest(c)) / 2, time,
						"encrypter!-2s enemy!+2s fastmover wall"),
				new Rule(GameMode.sedulousSquirrel, true, c -> (float) Math.ceil(0.6 * c.getTunnel().getNumGoodies()), count,
						"encrypter!+1 enemy fastmover!+1 wall"),
				new Rule(GameMode.watchGoodies, false, c -> (float) Math.ceil(0.4 * c.getTunnel().getNumGoodies()), count,
						"encrypter!+1 enemy!-1 fastmover!+1 wall"),
				new Rule(GameMode.naturalBornSprinter, true, c -> 0.03f * len(c), count,
						"encrypter enemy fastmover wall"),
				new Rule(GameMode.surviveTheWall, true, c -> len(c) / 2, distance,
						"encrypter enemy fastmover wall!end"),
		};
	}

	private static GameContext round(GameMode mode) {
		// Seed 7 and 0.5 are fixed, so every round of a mode gets the same tunnel and the marks
		// computed from it agree.
		Player player = mode.createPlayer(7L, 0.5f);
		GameContext c = new GameContext(null, player, mode.createTunnel(7L, 0.5f), mode, driver.game);
		c.setCamera(new TunnelFollowingCamera(player));
		return c;
	}

	@Test
	public void virusesCostALayerAndEndTheRoundAtNoneGoodiesActByType() throws Exception {
		driver.run(() -> {
			GameContext c = round(GameMode.shortDistance);
			Player p = c.getPlayer();
			Vector3 at = new Vector3(0.5f, 0, 0);
			Enemy virus = new Enemy(c.getTunnel(), new Difficulty(0.5f, 0.5f, false), at);
			// A virus hit returns true and leaves 4 layers. Two Encrypter goodies then bring it to
			// 5.
			assertTrue(virus.playerHit(c));
			assertEquals(4, p.getCurrentEncryption());
			new Goodie(c.getTunnel(), at, Goodie.GoodieType.Encrypter).playerHit(c);
			new Goodie(c.getTunnel(), at, Goodie.GoodieType.Encrypter).playerHit(c);
			assertEquals(5, p.getCurrentEncryption());
			// After DontCareHit the next virus hit returns false and costs nothing, and
			// setInvincibleTime(0) ends that state before the FastMover.
			new Goodie(c.getTunnel(), at, Goodie.GoodieType.DontCareHit).playerHit(c);
			assertFalse(virus.playerHit(c));
			assertEquals(5, p.getCurrentEncryption());
			p.setInvincibleTime(0);
			new Goodie(c.getTunnel(), at, Goodie.GoodieType.FastMover).playerHit(c);
			assertTrue(p.isFastMoving() && p.isInvincible());
			// Zeroing the fast mover time makes the hits count again, and five of them from 5
			// layers end the round decrypted and without success.
			p.setFastMoverTime(0);
			for (int i = 0; i < 5; i++) {
				assertFalse(c.isEnded());
				virus.playerHit(c);
			}
			assertTrue(c.isEnded() && p.isDecrypted());
			assertFalse(c.isSuccess());
		});
	}

	@Test
	public void eachGoalJudgesAtItsPassMarkFinishingEarlyOnlyIfItMay() throws Exception {
		driver.run(() -> {
			for (Rule r : rules()) {
				String id = r.mode.getId();
				boolean greater = r.mode.getGoal().isGreaterBetter();
				// The offset points toward the better result for the goal. Subtracting it gives a
				// result just short of the mark, for example mark + 0.05 for a time goal where
				// less is better, and adding it gives one just past.
				float better = greater ? 0.05f : -0.05f;

				GameContext c = round(r.mode);
				r.result.accept(c, r.mark.apply(c) - better);
				c.getTunnel().getFinish().playerHit(c);
				assertTrue(id, c.isEnded());
				assertFalse(id + " short of the mark", c.isSuccess());

				c = round(r.mode);
				r.result.accept(c, r.mark.apply(c) + better);
				// Only the modes marked early already report success before the finish is hit.
				assertEquals(id + " before the finish", r.early, c.isSuccess());
				c.getTunnel().getFinish().playerHit(c);
				assertTrue(id + " at the mark", c.isSuccess());
				// Five decrypts after the finish must turn a passed round into a failure.
				for (int i = 0; i < 5; i++)
					c.getPlayer().decrypt();
				assertFalse(id + " decrypted", c.isSuccess());

				c = round(r.mode);
				// The cancel result is the worst infinity in the goal's direction, and a round
				// cancelled with it must not succeed.
				assertEquals(id, greater ? Float.NEGATIVE_INFINITY : Float.POSITIVE_INFINITY, r.mode.getCancelResult(), 0);
				r.result.accept(c, r.mode.getCancelResult());
				c.setCancelled(true);
				c.end();
				assertTrue(id, c.isCancelled());
				assertFalse(id + " cancelled", c.isSuccess());
			}
		});
	}

	@Test
	public void eachGoalConsumesOnlyItsOwnEvents() throws Exception {
		driver.run(() -> {
			for (Rule r : rules()) {
				GameContext c = round(r.mode);
				Vector3 at = new Vector3(0.5f, 0, 0);
				Object[] events = {new Goodie(c.getTunnel(), at, Goodie.GoodieType.Encrypter),
						new Enemy(c.getTunnel(), new Difficulty(0.5f, 0.5f, false), at),
						new Goodie(c.getTunnel(), at, Goodie.GoodieType.FastMover), null};
				String[] names = {"encrypter", "enemy", "fastmover", "wall"};
				StringBuilder seen = new StringBuilder();
				for (int i = 0; i < events.length; i++) {
					// Time and value are recorded before each event, so the trace shows only what
					// that event changed. The %+.0f format prints changes such as +5s or -1.
					float time = c.getGameTimeTotal();
					float value = c.getModeValue();
					// The null entry stands for the wall, sent as HIT_WALL at the same position.
					GameEvent e = events[i] == null ? new GameEvent(at, GameEvent.GameEventType.HIT_WALL)
							: new GameEvent(events[i], GameEvent.GameEventType.HIT_OBJECT);
					seen.append(i > 0 ? " " : "").append(names[i]);
					if (r.mode.getGoal().handleEvent(c, e))
						seen.append("!");
					if (c.getGameTimeTotal() != time)
						seen.append(String.format("%+.0fs", c.getGameTimeTotal() - time));
					if (c.getModeValue() != value)
						seen.append(String.format("%+.0f", c.getModeValue() - value));
					if (c.isEnded())
						seen.append("end");
				}
				assertEquals(r.mode.getId(), r.events, seen.toString());
			}
		});
	}

	@Test
	public void goneIn60EndsAtSixtySecondsAndTheSprintKeepsItsLongestRun() throws Exception {
		driver.run(() -> {
			GameContext c = round(GameMode.goneIn60);
			// 59.9 does not end the round and exactly 60 does, so the limit is inclusive.
			c.setGameTimeTotal(59.9f);
			c.getMode().getGoal().update(c);
			assertFalse(c.isEnded());
			c.setGameTimeTotal(60f);
			c.getMode().getGoal().update(c);
			assertTrue(c.isEnded());

			c = round(GameMode.naturalBornSprinter);
			Player p = c.getPlayer();
			// Each update of 0.5 seconds runs at the set speed: two frames at maximal velocity,
			// one at minimal, one at maximal. The two leading frames cover 2 × 0.5 × vmax = vmax,
			// which is the expected longest run; the last frame alone covers only half of that.
			c.start();
			float[] speeds = {p.getMaximalVelocity(false, null), p.getMaximalVelocity(false, null), p.getMinimalVelocity(), p.getMaximalVelocity(false, null)};
			for (float v : speeds) {
				p.getMomentum().set(v, 0, 0);
				c.update(0.5f);
				c.getMode().getGoal().update(c);
			}
			// the longest sprint is the distance of the first two frames at maximal velocity
			assertEquals(p.getMaximalVelocity(false, null), c.getMode().getGoal().getResult(c), 1e-4f);
		});
	}
}
