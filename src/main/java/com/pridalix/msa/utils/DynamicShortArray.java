/*
 * Growable list of primitive shorts in an array that starts at 16 slots and grows to about 1.3
 * times plus one when full; clear keeps the capacity and only resets the count.
 */
package com.pridalix.msa.utils;

public class DynamicShortArray {
	private short[] buffer = new short[16];
	private int size;

	public void add(short f) {
		checkSize(size);
		buffer[size++] = f;
	}

	public int size() {
		return size;
	}

	public short get(int index) {
		return buffer[index];
	}

	public short[] toArray() {
		short[] re = new short[size];
		System.arraycopy(buffer, 0, re, 0, re.length);
		return re;
	}

	private void checkSize(int ind) {
		int ns = buffer.length;
		while (ind >= ns)
			ns = (int) ((ns * 1.3) + 1);
		if (ns > buffer.length) {
			short[] nb = new short[ns];
			System.arraycopy(buffer, 0, nb, 0, buffer.length);
			buffer = nb;
		}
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

	public void copyTo(short[] a, int offset) {
		// Copies only the size live values; a needs at least offset + size slots.
		System.arraycopy(buffer, 0, a, offset, size);
	}

	public short getLast() {
		// On an empty list this reads index -1 and throws ArrayIndexOutOfBoundsException.
		return buffer[size - 1];
	}

	public void clear() {
		size = 0;
	}

}
