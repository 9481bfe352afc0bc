/*
 * Handles the result of the in-app billing inventory query. It aborts to the retry path if the
 * helper is gone or the query failed. Otherwise it records a numeric price for each known SKU in
 * mapTrackInapp, consumes the first owned purchase whose payload verifies, and stops there. Only
 * when nothing is consumed does it send every available product to the item list, show the list
 * and dismiss the progress dialog.
 */
package com.telvinex.masm;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;

//インベントリ情報取得完了後の処理を行うリスナ
final class InventoryFinishedHandler implements IabHelper.QueryInventoryFinishedListener {
	final SetupFinishedListener main;

	InventoryFinishedHandler(SetupFinishedListener listener) {
		this.main = listener;
	}

	@Override
	public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
		if (GunntamaJni.mHelper == null) {
			// 一応のホンモノチェック。通常はでないはず。
			GunntamaJni.InAppErrorToRetryStart("onQueryInventoryFinished mHelper is Null");
			return;
		}

		// Is it a failure?
		if (result.isFailure()) {
			GunntamaJni.complain("Failed to query inventory: " + result);
			GunntamaJni.InAppErrorToRetryStart(result.toString());
			return;
		}


		// 失敗していなかったので価格のMAPをConsumeに使用できるようにDeciet累計するためのMapを構築する。
		for (int ctr = 0; ctr < GunntamaJni.SKU_GUNNTAMA.length; ctr++) {
			if (inventory.getSkuDetails(GunntamaJni.SKU_GUNNTAMA[ctr]) != null) {
				String price = inventory.getSkuDetails(
						GunntamaJni.SKU_GUNNTAMA[ctr]).getPrice().replaceAll("[^0-9.]", "");
				GunntamaJni.mapTrackInapp.put(GunntamaJni.SKU_GUNNTAMA[ctr],
						price);
			}
		}

		// Consume the first owned purchase that passes verification.
		for (String sku : GunntamaJni.SKU_GUNNTAMA) {
			// At most one purchase is consumed per query; the return skips the item listing and
			// leaves the progress dialog as it is.
			Purchase purchase = inventory.getPurchase(sku);
			if (purchase != null && GunntamaJni.verifyDeveloperPayload(purchase)) {
				GunntamaJni.mHelper.consumeAsync(purchase,
						GunntamaJni.mConsumeFinishedListener);
				return;
			}
		}
		
		// 購入したものがなければ、商品の一覧表示を実行する。
		for (int i = 0; i < GunntamaJni.SKU_GUNNTAMA.length; i++) {
			if (inventory.getSkuDetails(GunntamaJni.SKU_GUNNTAMA[i]) != null) {
				String price = inventory.getSkuDetails(GunntamaJni.SKU_GUNNTAMA[i]).getPrice().replaceAll("[^0-9.]", "");
				// Only the first whitespace-separated word of the title is kept, so "Gems (Game)"
				// gives "Gems".
				String name = inventory.getSkuDetails(GunntamaJni.SKU_GUNNTAMA[i]).getTitle().split("\\s+")[0];
				String description = inventory.getSkuDetails(GunntamaJni.SKU_GUNNTAMA[i]).getDescription();
				GunntamaJni.InAppSetItemProductIDs(GunntamaJni.SKU_GUNNTAMA[i], price, name, description);
			}
		}
		// The item list is shown even if no SKU had details, in which case no products were added
		// before it.
		GunntamaJni.InAppShowItems();
		GunntamaActivity.progressDialog.dismiss();
	}

}
