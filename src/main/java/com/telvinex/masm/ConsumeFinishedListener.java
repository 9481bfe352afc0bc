/*
 * Handles the result of consuming a purchase: on success it URL-encodes the SKU, purchase JSON and
 * signature, saves them, passes the SKU and its mapped price to a_2.a when mapTrackInapp has one,
 * then calls InAppFinished. The progress dialog is dismissed whether or not the consume succeeded.
 */
package com.telvinex.masm;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;

import it.partytrack.sdk.a_2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

final class ConsumeFinishedListener implements IabHelper.OnConsumeFinishedListener {

	@Override
	public void onConsumeFinished(Purchase purchase, IabResult result) {
		if (GunntamaJni.mHelper == null) {
			return;
		}
		if (result.isSuccess()) {
			String sku = "", originalJson = "", signature = "";
			try {
				sku = URLEncoder.encode(purchase.getSku(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				originalJson = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				signature = URLEncoder.encode(purchase.getSignature(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// Saved first so that SetupFinishedListener can replay this sale through InAppFinished
			// on the next billing setup.
			GunntamaJni.SaveInAppForConsume(sku, originalJson, signature);
			if (GunntamaJni.mapTrackInapp.get(purchase.getSku()) != null) {
				a_2.a(purchase.getSku(), Float.parseFloat(GunntamaJni.mapTrackInapp.get(purchase.getSku())), "NTD");
			}
			GunntamaJni.InAppFinished(sku, originalJson, signature);
		}
		GunntamaActivity.progressDialog.dismiss();
	}
}
