/*
 * Defines a single float radius that bounds an object.
 */
package com.pridalix.msa.core;

public interface BoundingRadiusProvider {
	public float getBoundingRadius();
}
