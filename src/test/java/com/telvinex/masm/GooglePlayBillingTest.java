/*
 * Checks the Google Play purchase path from the engine's side, using the engine calls that
 * ShadowGunntamaJni records. startBilling launches the game, registers one SKU with IabHelper,
 * creates billing and idles the main looper so setup is done before a test acts. Purchases are
 * kept through SaveInAppForConsume and read back with ReadInAppForConsume. A record already saved
 * is replayed whenever billing starts, so the last two tests save one before starting billing.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;

import host.ShadowGunntamaJni;

import it.partytrack.sdk.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

	private static GunntamaJni startBilling() {
		GunntamaJni jni = launch().getJni();
		IabHelper.addSkuDetails(new SkuDetails("masm002", "NT$90", "Gold Pack", "90 gold"));
		jni.billingCreate("public-key");
		// Billing setup goes through posted main-looper work, so idle before checking the item
		// list.
		shadowOf(Looper.getMainLooper()).idle();
		return jni;
	}

	@Test
	public void unpaidPurchaseEndsInAnError() {
		GunntamaJni jni = startBilling();
		// The recorded call shows how the SKU reaches the engine: the price NT$90 arrives as 90
		// and the title Gold Pack as Gold.
		assertTrue(called("InAppSetItemProductIDs(masm002,90,Gold,90 gold)"));
		assertTrue(called("InAppShowItems()"));
		assertFalse(GunntamaActivity.progressDialog.isShowing());

		jni.onBuyButtonClicked("masm002");
		shadowOf(Looper.getMainLooper()).idle();
		// With no paid answer set, the purchase fails and no finish is reported; the error text is
		// form-encoded, so its spaces appear as plus signs.
		assertTrue(ShadowGunntamaJni.callsOf("InAppErrored").get(0).contains("Purchase+not+paid"));
		assertTrue(ShadowGunntamaJni.callsOf("InAppFinished").isEmpty());
	}

	@Test
	public void paidPurchaseIsConsumedRecordedAndReported() {
		GunntamaJni jni = startBilling();
		IabHelper.answerPaid(new Purchase("masm002", "{\"productId\":\"masm002\"}", "sig=", ""));

		jni.onBuyButtonClicked("masm002");
		shadowOf(Looper.getMainLooper()).idle();

		// The JSON and signature are saved and reported URL-encoded, e.g. the signature sig=
		// becomes sig%3D.
		String[] saved = {"masm002", "%7B%22productId%22%3A%22masm002%22%7D", "sig%3D"};
		assertTrue(called("InAppFinished(" + String.join(",", saved) + ")"));
		assertArrayEquals(saved, GunntamaJni.ReadInAppForConsume());
		// The payment is reported with the price as 90.0 and the currency as NTD.
		assertTrue(a_2.payments.contains("masm002,90.0,NTD"));
		assertFalse(GunntamaActivity.progressDialog.isShowing());

		// onBillingCreaning drops the helper and empties all three saved fields.
		jni.onBillingCreaning();
		assertNull(GunntamaJni.mHelper);
		assertArrayEquals(new String[] {"", "", ""}, GunntamaJni.ReadInAppForConsume());
	}

	@Test
	public void savedRecordIsReplayedFiveTimesThenDropped() {
		launch();
		GunntamaJni.SaveInAppForConsume("masm001", "json", "sig");
		for (int replay = 1; replay <= 5; replay++) {
			startBilling();
			// Each billing start replays the saved record to the engine again.
			assertTrue(called("InAppFinished(masm001,json,sig)"));
		}
		// After the fifth start the try limit is reported and the record is gone.
		assertTrue(called("InAppErrored(Local Saved Consume Try Limit)"));
		assertEquals("", GunntamaJni.ReadInAppForConsume()[0]);
	}

	@Test
	public void partialSavedRecordIsClearedAsAnError() {
		launch();
		GunntamaJni.SaveInAppForConsume("masm001", "", "sig");
		startBilling();
		// A record with an empty JSON field is reported as a clash and cleared, and no items are
		// shown afterwards.
		assertTrue(called("InAppErrored(Local Saved Consume is Clash)"));
		assertTrue(ShadowGunntamaJni.callsOf("InAppShowItems").isEmpty());
		assertEquals("", GunntamaJni.ReadInAppForConsume()[0]);
	}
}
