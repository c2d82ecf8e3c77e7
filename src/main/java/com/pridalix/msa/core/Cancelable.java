/*
 * Contract for something that can be cancelled, reporting a boolean outcome.
 */
package com.pridalix.msa.core;

public interface Cancelable {
	public boolean cancel();
}
