/*
 * Checks push registration and incoming push messages. The registration id and Play services
 * status are kept in the GunntamaActivity preferences file, and the engine reads the id back
 * through GCMGetRegistrationId. receive sends a GCM RECEIVE broadcast to the app, runs the
 * GcmIntentService that the broadcast started and returns the notification posted under id 3.
 * GooglePlayServicesUtil.availability is static, so playServicesBack sets it back to SUCCESS after
 * each test.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@After
	public void playServicesBack() {
		GooglePlayServicesUtil.availability = ConnectionResult.SUCCESS;
	}

	private static SharedPreferences registration() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("GunntamaActivity", Context.MODE_PRIVATE);
	}

	@Test
	public void launchRegistersAndTheEngineGetsTheId() {
		GunntamaActivity activity = launch();
		// Registration finishes off the main thread, so wait until an id is stored.
		waitUntil(() -> !registration().getString("registration_id", "").isEmpty());

		String id = registration().getString("registration_id", "");
		// The stored id begins with the package name and the sender id string.
		assertTrue(id.startsWith("com.telvinex.masm:YOUR_GCM_SENDER_ID:"));
		assertEquals("enabled", registration().getString("play_services_status", ""));
		assertEquals(id, activity.getJni().GCMGetRegistrationId());

		// A changed app version makes the saved id stale, so the engine gets an empty string.
		registration().edit().putInt("appVersion", 0).commit();
		assertEquals("", activity.getJni().GCMGetRegistrationId());
	}

	@Test
	public void missingPlayServicesClearsTheIdAndAsksOnce() {
		registration().edit().putString("registration_id", "old").commit();
		// With Play services missing, launch removes the old id, records that the user was asked
		// and shows a dialog.
		GooglePlayServicesUtil.availability = ConnectionResult.SERVICE_MISSING;
		launch();
		assertNull(registration().getString("registration_id", null));
		assertEquals("asked", registration().getString("play_services_status", ""));
		assertNotNull(ShadowDialog.getLatestDialog());
		assertEquals("", GameTestSupport.controller.get().getJni().GCMGetRegistrationId());

		// Once the status is asked, a resume must not show the dialog again.
		ShadowDialog.reset();
		GameTestSupport.controller.pause().resume();
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static Notification receive(Intent push) {
		Context app = RuntimeEnvironment.getApplication();
		// The intent is limited to this package, so only the app's own receiver gets it.
		app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName()), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run a started service on its own, so the service is built and
		// onHandleIntent is called directly.
		Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Id 3 matches the ntf_id extra each test sends; the lookup gives null when nothing was
		// posted under it.
		return shadowOf(manager).getNotification(3);
	}

	@Test
	public void messagePostsANotificationThatOpensTheGame() {
		Notification notification = receive(new Intent().putExtra("ntf_id", 3).putExtra("title", "活動開始").putExtra("message", "今晚九點"));
		assertEquals("活動開始", notification.extras.getString(Notification.EXTRA_TITLE));
		// The message is carried as big text, and tapping the notification opens GunntamaActivity.
		assertEquals("今晚九點", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(R.drawable.icon, notification.getSmallIcon().getResId());
		assertEquals(GunntamaActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void deletedMessagePostsNothing() {
		// A deleted_messages notice posts no notification.
		assertNull(receive(new Intent().putExtra("message_type", "deleted_messages").putExtra("ntf_id", 3)));
	}
}
