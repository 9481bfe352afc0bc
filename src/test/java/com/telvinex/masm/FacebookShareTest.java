/*
 * Runs the Facebook share flow: the engine asks for a post, FBActivity starts the SDK login,
 * LoginPage supplies a logged-in result, the SDK's feed dialog loads, and the test ends it by
 * sending its WebView an fbconnect redirect. FBActivity's result code is then handed to the game
 * activity, which reports it as SNSPostExecuteResult: 4 for a post with an id, 6 for a cancel or a
 * success without post_id, and 5 for an error.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.LoginPage;
import com.facebook.widget.WebDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	/**
	 * Set by startLogin and reused by endFeedDialog, which needs the game activity, the intent it
	 * started and the FBActivity controller.
	 */
	private GunntamaActivity game;
	private Intent fbIntent;
	private ActivityController<FBActivity> fb;

	/** The engine asks for a Facebook post; FBActivity starts the SDK's login. */
	private Intent startLogin() {
		game = launch();
		game.getJni().SNSCoordinationCreateIntent("http://127.0.0.1/share.png", LoginType.FACEBOOK.ordinal());
		fbIntent = shadowOf(game).getNextStartedActivity();
		fb = Robolectric.buildActivity(FBActivity.class, fbIntent).setup();
		Intent login = shadowOf(fb.get()).getNextStartedActivity();
		assertEquals("com.facebook.LoginActivity", login.getComponent().getClassName());
		return login;
	}

	/** After the login the SDK shows the feed dialog; its page ends by loading this URL. */
	private void endFeedDialog(String redirect) {
		Intent login = startLogin();
		// The logged-in token result makes the SDK open the feed dialog, which the main looper
		// must idle to show.
		shadowOf(fb.get()).receiveResult(login, Activity.RESULT_OK, LoginPage.loggedIn("fb-token"));
		shadowOf(Looper.getMainLooper()).idle();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		WebView page = findWebView(dialog.getWindow().getDecorView());
		assertTrue(shadowOf(page).getLastLoadedUrl().contains("dialog/feed"));
		// Handing the redirect to the page's client ends the dialog the way a finished feed page
		// does.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, redirect);
		shadowOf(Looper.getMainLooper()).idle();
		// The game gets FBActivity's result code with no data.
		shadowOf(game).receiveResult(fbIntent, shadowOf(fb.get()).getResultCode(), null);
	}

	/**
	 * Depth-first search of the dialog's view tree for its first WebView; null if there is none.
	 */
	private static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void postedFeedReachesTheEngineAsFour() {
		endFeedDialog("fbconnect://success?post_id=10_20");
		assertTrue(fb.get().isFinishing());
		assertEquals("至Time Line的貼文完成", ShadowToast.getTextOfLatestToast());
		assertTrue(called("SNSPostExecuteResult(4)"));
	}

	@Test
	public void cancelledOrUnpostedFeedGivesSix() {
		endFeedDialog("fbconnect://cancel");
		assertTrue(called("SNSPostExecuteResult(6)"));
		// Each call launches a new game activity, so both outcomes must give 6.
		endFeedDialog("fbconnect://success");
		assertTrue(called("SNSPostExecuteResult(6)"));
	}

	@Test
	public void feedErrorGivesFive() {
		endFeedDialog("fbconnect://success?error_code=190&error_message=expired");
		assertEquals("至Time Line的貼文失敗", ShadowToast.getTextOfLatestToast());
		assertTrue(called("SNSPostExecuteResult(5)"));
	}

	@Test
	public void cancelledLoginEndsWithAToastOnResume() {
		Intent login = startLogin();
		shadowOf(fb.get()).receiveResult(login, Activity.RESULT_CANCELED, null);
		// The cancel toast and the finish only follow the pause and resume cycle.
		fb.pause().resume();
		assertTrue(fb.get().isFinishing());
		assertEquals("認證失敗", ShadowToast.getTextOfLatestToast());
	}
}
