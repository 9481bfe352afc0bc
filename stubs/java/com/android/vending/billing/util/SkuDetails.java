/*
 * Values come straight from arguments; the helper's class parses them from JSON.
 */
package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's product details.
 */
public class SkuDetails {
	private final String sku;
	private final String price;
	private final String title;
	private final String description;

	public SkuDetails(String sku, String price, String title, String description) {
		this.sku = sku;
		this.price = price;
		this.title = title;
		this.description = description;
	}

	public String getSku() {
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
