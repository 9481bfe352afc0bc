/*
 * Tests the overlays the engine switches on through ShadowGunntamaJni flags: the two text fields,
 * the age-check fields, the movie view and the in-game browser. Each test sets a mode flag, waits
 * until the activity reacts on its own loop, then raises an end flag and waits for the matching
 * Reset call. What the engine receives from the fields is checked in the recorded SetTextJstring
 * calls, which carry the text, the field index and a length.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.Spanned;
import android.view.View;
import android.widget.EditText;

import host.ShadowGunntamaJni;
import host.StandInServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditMovieBrowserTest {

	@Test
	public void textEntryGoesBackToTheEngineWithItsByteLength() {
		GunntamaActivity activity = launch();
		// Mode 1 shows only the first field, so the second stays invisible.
		ShadowGunntamaJni.textFieldMode = 1;
		ShadowGunntamaJni.editMode = true;
		waitUntil(() -> activity.editFields[0].getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, activity.editFields[1].getVisibility());

		activity.editFields[0].setText("軍師之魂ABCDEF");
		// The entry is cut to six characters; the 14 later sent to the engine is its UTF-8 byte
		// count, four three-byte characters plus two ASCII bytes.
		assertEquals("軍師之魂AB", activity.editFields[0].getText().toString());
		ShadowGunntamaJni.editMode = false;
		ShadowGunntamaJni.editEnd = true;
		waitUntil(() -> called("ResetEditMode()"));

		assertTrue(called("SetTextJstring(軍師之魂AB,0,14)"));
		// The hidden second field is still reported, as empty text with length 0.
		assertTrue(called("SetTextJstring(,1,0)"));
		assertEquals(View.INVISIBLE, activity.editFields[0].getVisibility());
	}

	@Test
	public void modeEightLaysOutTheSecondFieldAndLongTextIsCutAt200() {
		GunntamaActivity activity = launch();
		// Mode 8 shows both fields, makes the first numeric and gives the second a 300 pixel top
		// margin.
		ShadowGunntamaJni.textFieldMode = 8;
		ShadowGunntamaJni.editMode = true;
		waitUntil(() -> activity.editFields[1].getVisibility() == View.VISIBLE);
		assertEquals(InputType.TYPE_CLASS_NUMBER, activity.editFields[0].getInputType());
		assertEquals(300, ((android.widget.LinearLayout.LayoutParams) activity.editFields[1].getLayoutParams()).topMargin);

		EditText field = activity.editFields[0];
		field.addTextChangedListener(new LongTextLimitWatcher(activity));
		// Clearing the filters leaves only LongTextLimitWatcher to cut the 250 x characters down
		// to 200.
		field.setFilters(new android.text.InputFilter[0]);
		field.setText(new String(new char[250]).replace('\0', 'x'));
		assertEquals(200, field.length());
	}

	@Test
	public void watcherLeavesDeletionsAndComposingTextAlone() {
		GunntamaActivity activity = launch();
		ShortTextLimitWatcher watcher = new ShortTextLimitWatcher(activity);
		Editable text = Editable.Factory.getInstance().newEditable("abcdefghij");

		// beforeTextChanged must run before each edit so the watcher can compare; a deletion is
		// left as is, and appended text marked SPAN_COMPOSING is not trimmed either.
		watcher.beforeTextChanged(text, 0, 0, 0);
		text.delete(8, 10);
		watcher.afterTextChanged(text);
		assertEquals("abcdefgh", text.toString());

		watcher.beforeTextChanged(text, 0, 0, 0);
		text.append("ij");
		text.setSpan(new Object(), 0, 2, Spanned.SPAN_COMPOSING);
		watcher.afterTextChanged(text);
		assertEquals("abcdefghij", text.toString());
	}

	@Test
	public void ageCheckShowsTwoNumericFieldsOfFourAndTwoDigits() {
		GunntamaActivity activity = launch();
		ShadowGunntamaJni.ageAuthMode = true;
		waitUntil(() -> activity.editFields[1].getVisibility() == View.VISIBLE);

		// Each field keeps only its leading digits, six becoming four and three becoming two, and
		// the engine receives lengths 4 and 2.
		activity.editFields[0].setText("199001");
		activity.editFields[1].setText("123");
		assertEquals("1990", activity.editFields[0].getText().toString());
		assertEquals("12", activity.editFields[1].getText().toString());
		ShadowGunntamaJni.ageAuthMode = false;
		ShadowGunntamaJni.editEnd = true;
		waitUntil(() -> called("ResetEditMode()"));
		assertTrue(called("SetTextJstring(1990,0,4)") && called("SetTextJstring(12,1,2)"));
	}

	@Test
	public void moviePlaysOncePreparedAndStopsAtItsEnd() throws Exception {
		GunntamaActivity activity = launch();
		// The movie is looked up under movie/ in the data folder; an empty file is enough because
		// only its path and the player listeners are checked.
		File movie = new File(GunntamaActivity.minidumpDirectory().getParent(), "movie/op.mp4");
		movie.getParentFile().mkdirs();
		new FileOutputStream(movie).close();
		ShadowGunntamaJni.movieFileName = "op.mp4";
		ShadowGunntamaJni.movieMode = true;
		waitUntil(() -> activity.movieView.isEnabled());

		assertEquals(View.VISIBLE, activity.movieView.getVisibility());
		assertEquals(movie.getPath(), shadowOf(activity.movieView).getVideoPath());
		// Playback begins from the prepared listener, which the test fires by hand.
		shadowOf(activity.movieView).getOnPreparedListener().onPrepared(null);
		assertTrue(activity.movieView.isPlaying());

		ShadowGunntamaJni.movieMode = false;
		ShadowGunntamaJni.movieEnd = true;
		waitUntil(() -> called("ResetMovieMode()"));
		assertEquals(View.INVISIBLE, activity.movieView.getVisibility());
	}

	@Test
	public void browserShowsThePageAndNativeLinkClosesIt() {
		GunntamaActivity activity = launch();
		String page = StandInServer.url("/api/page");
		// The browser is set up on the main looper, so the looper must idle before webView exists.
		activity.getJni().callbackShowBrowser(page);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(page, shadowOf(activity.webView).getLastLoadedUrl());
		GunntamaWebViewClient client = (GunntamaWebViewClient) shadowOf(activity.webView).getWebViewClient();
		// A progress dialog shows while a page loads and is dismissed when it finishes.
		client.onPageStarted(activity.webView, page, null);
		assertTrue(GunntamaActivity.progressDialog.isShowing());
		client.onPageFinished(activity.webView, page);
		assertFalse(GunntamaActivity.progressDialog.isShowing());

		// URLs starting with openbrowser: go to an outside viewer with that prefix removed.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "openbrowser:http://example.org/x"));
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals("http://example.org/x", view.getDataString());

		// A native: URL is passed whole to CallHomeTrans and closes the browser, clearing webView
		// and browserShown.
		assertTrue(client.shouldOverrideUrlLoading(activity.webView, "native:home?id=3"));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(called("CallHomeTrans(native:home?id=3)"));
		assertNull(activity.webView);
		assertFalse(activity.browserShown);
	}

	@Test
	public void closeBrowserHidesTheWebView() {
		GunntamaActivity activity = launch();
		activity.getJni().callbackShowBrowser(StandInServer.url("/api/page"));
		shadowOf(Looper.getMainLooper()).idle();
		// Closing is also posted to the main looper, hence the second idle.
		activity.getJni().callbackCloseBrowser();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(activity.webView);
	}
}
