/*
 * Computes a float from a base value and a percentage; the nested constant variant returns the
 * base unchanged.
 */
package com.pridalix.msa.core;

public interface CurrentFloat2 {

	public float getFloat(float base, float percentage);

	public class CurrentFloat2Constant implements CurrentFloat2 {

		@Override
		public float getFloat(float base, float percentage) {
			return base;
		}

	}

}
