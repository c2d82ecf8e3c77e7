// Stand-in for Purchase of Google's in-app billing helper classes (the TrivialDrive util classes,
// which no registry serves). Nothing here creates one: no purchase is ever made.
package com.pridalix.msa.android.billing;

public class Purchase {

	private final String sku;

	private Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}

	@Override
	public String toString() {
		return "Purchase(sku: " + sku + ")";
	}
}
