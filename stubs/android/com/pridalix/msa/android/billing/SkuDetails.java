// Stand-in for SkuDetails of Google's in-app billing helper classes (the TrivialDrive util
// classes, which no registry serves): plain details built from the SKU, as no store is asked.
package com.pridalix.msa.android.billing;

public class SkuDetails {

	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	SkuDetails(String sku) {
		this.sku = sku;
		this.price = "-";
		this.title = sku;
		this.description = sku;
	}

	String getSku() {
		return sku;
	}

	public String getPrice() {
		return price;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
