package com.android.vending.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the billing helper's inventory: product details by SKU. No purchase is ever owned
 * here, since the stand-in store takes no payment that stays unconsumed.
 */
public class Inventory {
	final Map<String, SkuDetails> skuDetails = new HashMap<String, SkuDetails>();

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	/**
	 * Always null; Google's Inventory returns owned purchases.
	 */
	public Purchase getPurchase(String sku) {
		return null;
	}
}
