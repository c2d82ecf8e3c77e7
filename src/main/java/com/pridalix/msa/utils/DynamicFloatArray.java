/*
 * Growable list of primitive floats in an array that starts at 16 slots and grows to about 1.3
 * times plus one when full; clear keeps the capacity and only resets the count.
 */
package com.pridalix.msa.utils;

public class DynamicFloatArray {
	private float[] buffer = new float[16];
	private int size;

	public void add(float f) {
		checkSize(size);
		buffer[size++] = f;
	}

	public int size() {
		return size;
	}

	public float get(int index) {
		// Reads the buffer without checking size, so index must be below size().
		return buffer[index];
	}

	public float[] toArray() {
		float[] re = new float[size];
		System.arraycopy(buffer, 0, re, 0, re.length);
		return re;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("[");
		for (int i = 0; i < size; i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(buffer[i]);
		}
		sb.append("]");
		return sb.toString();
	}

	private void checkSize(int ind) {
		int ns = buffer.length;
		while (ind >= ns)
			ns = (int) ((ns * 1.3) + 1);
		if (ns > buffer.length) {
			float[] nb = new float[ns];
			System.arraycopy(buffer, 0, nb, 0, buffer.length);
			buffer = nb;
		}
	}

	public void clear() {
		size = 0;
	}

	public void mult(float f) {
		for (int i = 0; i < size; i++) {
			buffer[i] *= f;
		}
	}

}
