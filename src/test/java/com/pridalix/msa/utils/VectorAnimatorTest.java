/*
 * Checks that a linear VectorAnimator, updated once at total game time 1.5 (after its end), sets
 * the vector exactly to the target (10, 0, 0) instead of going past it.
 */
package com.pridalix.msa.utils;

import static org.junit.Assert.assertEquals;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.Vector3;
import com.pridalix.msa.core.GameContext;

import org.junit.Test;

public class VectorAnimatorTest {

	@Test
	public void updateAfterTheEndStopsAtTheTarget() {
		GameContext time = new GameContext(null, null, null, null, null);
		Vector3 v = new Vector3();
		VectorAnimator a = new VectorAnimator(v, new Vector3(10, 0, 0), time, 1, false, Interpolation.linear);
		time.setGameTimeTotal(1.5f);
		a.update(time);
		assertEquals(new Vector3(10, 0, 0), v);
	}
}
