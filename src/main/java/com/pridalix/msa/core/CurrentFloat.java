/*
 * Computes a float from a base value and the game context; the nested constant variant returns the
 * base unchanged.
 */
package com.pridalix.msa.core;

public interface CurrentFloat {

	public float getFloat(float base, GameContext context);

	public class CurrentFloatConstant implements CurrentFloat {

		@Override
		public float getFloat(float base, GameContext context) {
			return base;
		}

	}

}
