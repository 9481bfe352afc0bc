/*
 * Handles the end of a purchase flow: a failed result or a failed payload check is reported
 * through complain and InAppErrored, and the wait screen is cleared. Otherwise a purchase whose
 * SKU is in SKU_GUNNTAMA is sent to be consumed, with the shared consume listener getting the
 * result, and the progress dialog is shown.
 */
package com.telvinex.masm;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class PurchaseFinishedListener implements IabHelper.OnIabPurchaseFinishedListener {
	@Override
	public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
		// Does nothing, not even clearing the wait screen, when mHelper is null.
		if (GunntamaJni.mHelper == null) return;
		if (result.isFailure()) {
			GunntamaJni.complain("Error purchasing: " + result);
			try {
				GunntamaJni.InAppErrored(URLEncoder.encode(result.toString(), "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			GunntamaJni.setWaitScreen(false);
			return;
		}
		if (!GunntamaJni.verifyDeveloperPayload(purchase)) {
			GunntamaJni.complain("Error purchasing. Authenticity verification failed.");
			try {
				GunntamaJni.InAppErrored(URLEncoder.encode("User Authenticity verification failed:" + result, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			GunntamaJni.setWaitScreen(false);
			return;
		}
		for (String item : GunntamaJni.SKU_GUNNTAMA) {
			if (purchase.getSku().equals(item)) {
				GunntamaJni.mHelper.consumeAsync(purchase, GunntamaJni.mConsumeFinishedListener);
			}
		}
		GunntamaActivity.progressDialog.show();
	}
}
