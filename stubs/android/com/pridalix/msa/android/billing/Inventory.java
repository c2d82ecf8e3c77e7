// Stand-in for Inventory of Google's in-app billing helper classes (the TrivialDrive util classes,
// which no registry serves): SKU details only, since nothing is ever owned.
package com.pridalix.msa.android.billing;

import java.util.HashMap;
import java.util.Map;

public class Inventory {

	private final Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();

	Inventory() {
	}

	/**
	 * The details of the given SKU, or null if they were not queried.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return skuMap.get(sku);
	}

	/**
	 * Always null: no item is owned.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}

	void addSkuDetails(SkuDetails d) {
		skuMap.put(d.getSku(), d);
	}
}
