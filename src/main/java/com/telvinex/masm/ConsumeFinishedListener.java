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
			String mSku = "", mList = "", Mresult = "";
			try {
				mSku = URLEncoder.encode(purchase.getSku(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				mList = URLEncoder.encode(purchase.getOriginalJson(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			try {
				Mresult = URLEncoder.encode(purchase.getSignature(), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// The encoded purchase is saved locally before reporting, so setup can replay it if
			// reporting does not complete.
			GunntamaJni.SaveInAppForConsume(mSku, mList, Mresult);
			// Tracking is sent only for SKUs with a price entry; the price string must parse as a
			// float.
			if (GunntamaJni.mapTrackInapp.get(purchase.getSku()) != null) {
				a_2.a(purchase.getSku(), Float.parseFloat(GunntamaJni.mapTrackInapp.get(purchase.getSku())), "NTD");
			}
			GunntamaJni.InAppFinished(mSku, mList, Mresult);
		}
		// Dismissed on both success and failure, closing the dialog opened after purchase or
		// inventory query.
		GunntamaActivity.progressDialog.dismiss();
	}
};
