/*
 * Runs after billing setup: on failure or a null helper it asks for a retry through
 * InAppErrorToRetryStart. Otherwise it reads the locally saved consume record; if all three fields
 * are set it replays them through InAppFinished, if all are empty it queries the inventory for
 * every SKU_GUNNTAMA item, and if only some are set it clears the record and reports an error.
 */
package com.telvinex.masm;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;

import java.util.ArrayList;
import java.util.List;

final class SetupFinishedListener implements IabHelper.OnIabSetupFinishedListener {
	final GunntamaJni jni;

	SetupFinishedListener(GunntamaJni jni) {
		this.jni = jni;
	}

	@Override
	public void onIabSetupFinished(IabResult result) {
		if (!result.isSuccess()) {
			// Oh noes, there was a problem.
			GunntamaJni.complain("Failed to startSetup: " + result);
			GunntamaJni.InAppErrorToRetryStart(result.toString());
			return;
		}
		if (GunntamaJni.mHelper == null)
			GunntamaJni.InAppErrorToRetryStart("onIabSetupFinished mHelper is Null");
		else {
			String[] tempList = GunntamaJni.ReadInAppForConsume();
			if (!tempList[0].isEmpty() && !tempList[1].isEmpty() && !tempList[2].isEmpty()) {
				GunntamaJni.InAppFinished(tempList[0], tempList[1], tempList[2]);
				// The counter lives on GunntamaJni and counts replays across setups; on the fifth
				// the record is still replayed, then wiped, an error is reported and the counter
				// goes back to 0.
				GunntamaJni.ReadInAppForConsumeNow += 1;
				if (GunntamaJni.ReadInAppForConsumeNow >= 5) {
					GunntamaJni.SaveInAppForConsume("", "", "");
					GunntamaJni.InAppErrored("Local Saved Consume Try Limit");
					GunntamaJni.ReadInAppForConsumeNow = 0;
				}
			} else if (tempList[0].isEmpty() && tempList[1].isEmpty() && tempList[2].isEmpty()) {
				List<String> skuList = new ArrayList<String>();
				for (String sku : GunntamaJni.SKU_GUNNTAMA)
					skuList.add(sku);
				GunntamaActivity.progressDialog.show();
				GunntamaJni.mHelper.queryInventoryAsync(true, skuList, new InventoryFinishedHandler(this));
			} else {
				GunntamaJni.SaveInAppForConsume("", "", "");
				GunntamaJni.InAppErrored("Local Saved Consume is Clash");
			}
		}
	}
}
