/*
 * Generic one-method hook that receives a value of type T.
 */
package com.pridalix.msa.core;

public interface Callback<T> {
	public void callback(T data);
}
