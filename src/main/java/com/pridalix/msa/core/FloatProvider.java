/*
 * Maps a long hash to a float; the nested Constant implementation returns its stored value for
 * every hash.
 */
package com.pridalix.msa.core;

public interface FloatProvider {
	public float getFloat(long hash);

	public static class Constant implements FloatProvider {
		private float c;

		public Constant(float c) {
			this.c = c;
		}

		@Override
		public float getFloat(long hash) {
			return c;
		}
	}

}
