/*
 * Calls the bridge methods that GunntamaJni and Http expose to the engine and checks their effects
 * on Android services, intents and preferences. Http queries return at once; the answer comes
 * later as a recorded respondHttp call holding the handler id, status, body, an error flag and the
 * name of the thread that delivered it. Device queries are compared with Robolectric's display
 * metrics and Build values.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import host.ShadowGunntamaJni;
import host.StandInServer;

import it.partytrack.sdk.a_2;

import java.nio.charset.StandardCharsets;

import jp.co.obnonix.ktgl.Http;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest {

	@Test
	public void httpGetAndPostAnswerOnTheGlThread() {
		GunntamaActivity activity = launch();
		Http http = new Http(activity.surfaceView);
		StandInServer.files.put("hello.txt", "hello".getBytes(StandardCharsets.UTF_8));
		// The POST fields are one byte string that the int array splits into lengths: 4,3,2,1
		// reads user, bob, id, 7, and the char argument 2 is the pair count.
		byte[] pairs = "userbobid7".getBytes(StandardCharsets.UTF_8);

		assertTrue(http.queryHttpGet(1, StandInServer.url("/masm/download/data/1/a/hello.txt"), 5000, 5000));
		assertTrue(http.queryHttpPost(2, StandInServer.url("/api/post"), 5000, 5000, pairs, new int[] {4, 3, 2, 1}, (char) 2));
		waitUntil(() -> ShadowGunntamaJni.callsOf("respondHttp").size() == 2);

		// The thread name must match GLThread plus a number, so the answer is delivered on the
		// render thread.
		assertTrue(ShadowGunntamaJni.callsOf("respondHttp(1,").get(0).matches("respondHttp\\(1,200,hello,false,GLThread \\d+\\)"));
		String post = ShadowGunntamaJni.callsOf("respondHttp(2,").get(0);
		// The answered body holds the fields as multipart form parts, separated by CRLF lines and
		// bounded by --KTGLHttp, the last boundary ending in --KTGLHttp--.
		assertTrue(post, post.startsWith("respondHttp(2,200,--KTGLHttp\r\nContent-Disposition: form-data; name=\"user\"\r\n\r\nbob\r\n"));
		assertTrue(post, post.contains("name=\"id\"\r\n\r\n7\r\n--KTGLHttp--"));
	}

	@Test
	public void httpBodyCutShortIsReportedAsAnError() {
		GunntamaActivity activity = launch();
		Http http = new Http(activity.surfaceView);
		// /cut ends the body early, which must yield status 200 with an empty body and the error
		// flag for both GET and POST.
		http.queryHttpGet(1, StandInServer.url("/cut"), 5000, 5000);
		http.queryHttpPost(2, StandInServer.url("/cut"), 5000, 5000, "userbob".getBytes(StandardCharsets.UTF_8), new int[] {4, 3}, (char) 1);
		waitUntil(() -> ShadowGunntamaJni.callsOf("respondHttp").size() == 2);

		assertEquals(1, ShadowGunntamaJni.callsOf("respondHttp(1,200,,true,").size());
		assertEquals(1, ShadowGunntamaJni.callsOf("respondHttp(2,200,,true,").size());
	}

	@Test
	public void httpPostRefusesPairsThatDoNotMatchTheData() {
		GunntamaActivity activity = launch();
		Http http = new Http(activity.surfaceView);
		byte[] pairs = "userbob".getBytes(StandardCharsets.UTF_8);

		// Each mismatch is refused: count 2 with only two lengths, a value length 9 running past
		// the seven bytes, and lengths 4 and 2 that leave one byte unread.
		assertFalse(http.queryHttpPost(1, StandInServer.url("/api"), 1000, 1000, pairs, new int[] {4, 3}, (char) 2));
		assertFalse(http.queryHttpPost(2, StandInServer.url("/api"), 1000, 1000, pairs, new int[] {4, 9}, (char) 1));
		assertFalse(http.queryHttpPost(3, StandInServer.url("/api"), 1000, 1000, pairs, new int[] {4, 2}, (char) 1));

		// A refused query still answers its handler once, with status 0 and the error flag.
		for (int handler = 1; handler <= 3; handler++) {
			assertTrue(ShadowGunntamaJni.callsOf("respondHttp(" + handler + ",0,,true,").size() == 1);
		}
	}

	@Test
	public void clipboardMailAndBrowserCalls() {
		GunntamaActivity activity = launch();
		GunntamaJni jni = activity.getJni();

		jni.ExecCopy2Clipboard("ABC123");
		assertEquals("ABC123", activity.clipboardManager.getPrimaryClip().getItemAt(0).getText().toString());

		// The invite code must appear in the body text of a mailto intent wrapped in a chooser.
		jni.Mailer4InviteFriendCreateIntent("INV42");
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("mailto:", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("INV42"));

		// The inquiry mail is also wrapped in a chooser, as an ACTION_SENDTO intent.
		jni.OpenMobageInquiry();
		mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());

		jni.callbackOpenWebBrowser("http://example.org/page");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://example.org/page", view.getDataString());
	}

	@Test
	public void deviceSleepFlagIsSetAsWritten() {
		GunntamaActivity activity = launch();
		// false keeps the screen on with FLAG_KEEP_SCREEN_ON and true clears the flag; each change
		// is posted to the main looper, hence the idle.
		activity.getJni().setEnableDeviceSleep(false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		activity.getJni().setEnableDeviceSleep(true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void deviceAndDisplayQueries() {
		GunntamaActivity activity = launch();
		GunntamaJni jni = activity.getJni();
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		assertEquals(metrics.widthPixels, jni.callbackGetDisplayWidthPixels());
		assertEquals(metrics.heightPixels, jni.callbackGetDisplayHeightPixels());
		assertEquals(metrics.densityDpi, jni.callbackGetDisplayDensityDpi());
		assertEquals(2.25f, jni.callbackGetDisplayScale(), 0f);
		// The two names are crossed: the model query returns Build.PRODUCT and the type query
		// Build.MODEL.
		assertEquals(Build.PRODUCT, jni.callbackGetDeviceModel());
		assertEquals(Build.MODEL, jni.callbackGetDeviceType());
		assertEquals(Build.VERSION.RELEASE, jni.callbackGetDeviceOSVersion());
		assertTrue(jni.callbackGetFreeSpace() >= 0);
		// A directory counts as existing too, not only files.
		assertTrue(jni.callbackIsFileExists(GunntamaActivity.minidumpDirectory().getParent()));
		assertFalse(jni.callbackIsFileExists(GunntamaActivity.minidumpDirectory().getPath() + "/none.dmp"));

		jni.callbackManifestInfo4Inquiry();
		// The inquiry parameters go out with an empty first value, then the model and the OS
		// version.
		assertTrue(called("CallSetInquiryURLManifestParam(," + Build.MODEL + "," + Build.VERSION.RELEASE + ")"));
		// The purchase is recorded as masm003,90.0,NTD: the amount as a float, with currency NTD.
		jni.SetPurchaseToPartyTracking("masm003", 90);
		assertTrue(a_2.payments.contains("masm003,90.0,NTD"));
	}

	@Test
	public void settingsAndFlagsComeFromThePreferences() {
		GunntamaActivity activity = launch();
		GunntamaJni jni = activity.getJni();
		// speed is stored as a string yet read as an int, and a missing key falls back to the
		// given default.
		PreferenceManager.getDefaultSharedPreferences(activity).edit()
			.putString("speed", "3").putBoolean("sound", false).putInt("mygcchked", 0).commit();

		assertEquals(3, jni.GetDebugSettingsLoad_i("speed", 1));
		assertEquals(5, jni.GetDebugSettingsLoad_i("missing", 5));
		assertFalse(jni.GetDebugSettingsLoad_b("sound", true));
		// OnAuthed moves mygcchked from 0 to 1, and callbackInitGameData sets savechecked to 1
		// while returning true.
		jni.OnAuthed();
		assertEquals(1, PreferencesHelper.getInt("mygcchked"));

		assertTrue(jni.callbackInitGameData());
		assertEquals(1, PreferencesHelper.getInt("savechecked"));
	}
}
