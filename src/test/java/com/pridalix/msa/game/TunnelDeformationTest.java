package com.pridalix.msa.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.game.mode.Difficulty;

import org.junit.Test;

/**
 * Challenge games and the challenge of the day give both players the tunnel of one seed.
 */
public class TunnelDeformationTest {

	private static Vector3 end(long seed) {
		TunnelDeformation t = new TunnelDeformation(seed, new Difficulty(0.8f, 0.8f, false), 300);
		return t.getPosition(t.getNumSegments() - 1);
	}

	@Test
	public void sameSeedGivesSameTunnelOnEveryMachine() {
		assertEquals(end(4711), end(4711));
		assertNotEquals(end(4711), end(4712));
		// pinned, so that a machine computing the noise differently fails here
		assertEquals(PINNED, end(4711).toString());
	}

	@Test
	public void pointsAtAndPastTheEndKeepTheirPlaceAroundTheEnd() {
		TunnelDeformation t = new TunnelDeformation(4711, new Difficulty(0.8f, 0.8f, false), 300);
		Vector3 axis = t.displace(new Vector3(1, 0, 0), new Vector3());
		assertEquals(t.getPosition(t.getNumSegments()), axis);
		assertEquals(2f, t.displace(new Vector3(1, 2, 1), new Vector3()).dst(axis), 1e-4f);
		assertEquals(t.displace(new Vector3(1, 2, 1), new Vector3()), t.displace(new Vector3(1.5f, 2, 1), new Vector3()));
	}

	private static final String PINNED = "(21.818493,-44.36466,-6.6373158)";
}
