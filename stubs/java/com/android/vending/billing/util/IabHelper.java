package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Google Play's in-app billing helper. There is no store here: setup succeeds, the
 * inventory holds no purchase, and a purchase flow ends unpaid. Only a test's own call to
 * answerPaid makes the next purchase flow return a purchase; addSkuDetails lists a product.
 * As with the store, each answer comes later, on the caller's looper.
 */
public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	private static final Map<String, SkuDetails> catalog = new HashMap<String, SkuDetails>();
	private static Purchase paidPurchase = null;

	private boolean disposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	/**
	 * Both arguments are ignored here, while the public helper keeps the key and checks each
	 * purchase's signature with it.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	public static synchronized void answerPaid(Purchase purchase) {
		paidPurchase = purchase;
	}

	public static synchronized void addSkuDetails(SkuDetails details) {
		catalog.put(details.getSku(), details);
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		new Handler().post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void dispose() {
		disposed = true;
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		final Purchase purchase;
		synchronized (IabHelper.class) {
			purchase = paidPurchase;
			paidPurchase = null;
		}
		new Handler().post(new Runnable() {
			public void run() {
				if (disposed || purchase == null || !purchase.getSku().equals(sku)) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
				} else {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
				}
			}
		});
	}

	/**
	 * This always returns false, while the public helper returns true and handles the result when
	 * the request code is its own purchase flow's.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/**
	 * A null moreSkus throws here, while the public helper accepts null, and no owned purchase is
	 * ever looked up.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			for (String sku : moreSkus) {
				if (querySkuDetails && catalog.containsKey(sku)) {
					inventory.skuDetails.put(sku, catalog.get(sku));
				}
			}
		}
		new Handler().post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
			}
		});
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		new Handler().post(new Runnable() {
			public void run() {
				listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku()));
			}
		});
	}
}
