/*
 * Fields are set directly here, not parsed from purchase JSON as the helper's class does.
 */
package com.android.vending.billing.util;

/**
 * Stand-in for the billing helper's record of one purchase.
 */
public class Purchase {
	private final String sku;
	private final String originalJson;
	private final String signature;
	private final String developerPayload;

	public Purchase(String sku, String originalJson, String signature, String developerPayload) {
		this.sku = sku;
		this.originalJson = originalJson;
		this.signature = signature;
		this.developerPayload = developerPayload;
	}

	public String getSku() {
		return sku;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	@Override
	public String toString() {
		return "PurchaseInfo:" + originalJson;
	}
}
