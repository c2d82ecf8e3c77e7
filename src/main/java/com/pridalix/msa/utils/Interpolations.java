/*
 * Builds a bell-shaped Interpolation that is 1 at a = 1 and falls as a moves away.
 */
package com.pridalix.msa.utils;

import com.badlogic.gdx.math.Interpolation;

public class Interpolations {
	public static Interpolation normalOut(final float variance) {
		return new Interpolation() {
			@Override
			public float apply(float a) {
				float f = a - 1;
				return (float) Math.exp(-f * f / 2 / variance);
			}
		};
	}
}
