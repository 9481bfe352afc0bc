/*
 * Drives Twitter sharing end to end against StandInServer. The engine asks for a share,
 * TwitterOAuthActivity fetches a request token and opens the browser, allow follows the
 * authorization URL to get the callback, and returnToGame delivers that callback and passes the
 * sign-in answer to the game. signInForTweet then returns the intent the game uses to open
 * TweetActivity, and finishTweetScreen hands that screen's result to the game. Each outcome
 * reaches the engine as SNSPostExecuteResult with a code: 7 after sign-in, 4 after a post, 5 on a
 * refusal and 6 on a cancel or denial.
 */
package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import host.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
	private GunntamaActivity game;
	private ActivityController<TwitterOAuthActivity> oauth;

	/** The engine asks for a tweet; the sign-in screen gets a request token and opens the browser. */
	private String startSignIn(String image) throws Exception {
		// Twitter4J is pointed at StandInServer, and the app icon is served as share.png so the
		// share has a real image to load.
		StandInServer.pointTwitter4j();
		StandInServer.files.put("share.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		game = launch();
		// The image URL names a file on the server, and the second argument picks Twitter from
		// LoginType.
		game.getJni().SNSCoordinationCreateIntent(StandInServer.url("/masm/download/data/1/a/" + image), LoginType.TWITTER.ordinal());
		oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		// The request token is fetched in the background, and the browser intent appears only
		// after it.
		waitUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		return shadowOf(oauth.get()).getNextStartedActivity().getDataString();
	}

	/** The browser: the user allows the app, and Twitter sends the browser back to the callback. */
	private static String allow(String authorizationUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
		// Redirects are not followed, so the Location header, which holds the callback with the
		// verifier, can be returned as it is.
		connection.setInstanceFollowRedirects(false);
		return connection.getHeaderField("Location");
	}

	/** The browser's return reaches the sign-in screen, whose answer reaches the game. */
	private int returnToGame(String callback) {
		// The callback arrives as a new VIEW intent on the sign-in screen that is already open.
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		waitUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent back = shadowOf(oauth.get()).getNextStartedActivity();
		// The sign-in screen's answer reaches the game as a new intent, whose RESULT_CODE the
		// tests check.
		GameTestSupport.controller.newIntent(back);
		return back.getIntExtra("RESULT_CODE", 0);
	}

	/** Signed in, the game opens the tweet screen with this intent. */
	private Intent signInForTweet(String image) throws Exception {
		int code = returnToGame(allow(startSignIn(image)));
		assertEquals(7, code);
		// A successful exchange saves an access token, which the server issues with the prefix at.
		assertTrue(oauth.get().getSharedPreferences("twitter_access_token", 0).getString("token", "").startsWith("at"));
		Intent tweet = shadowOf(game).peekNextStartedActivity();
		assertEquals("軍師之魂", tweet.getStringExtra("DefaultStatus"));
		return tweet;
	}

	private void finishTweetScreen(TweetActivity screen) {
		waitUntil(() -> screen.isFinishing());
		// The tweet screen was started for a result, so its result code is fed back to the game
		// for the engine to hear.
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void tweetWithImageIsPostedAndTheEngineHearsFour() throws Exception {
		TweetActivity screen = Robolectric.buildActivity(TweetActivity.class, signInForTweet("share.png")).setup().get();
		// Wait for the image to load before posting.
		waitUntil(() -> screen.postImage != null);
		screen.findViewById(R.id.action_tweet).performClick();
		finishTweetScreen(screen);

		assertTrue(called("SNSPostExecuteResult(4)"));
		// With an image, the post goes to update_with_media and names the upload Gunntama.png.
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("POST /1.1/statuses/update_with_media.json") && r.contains("Gunntama.png")));
	}

	@Test
	public void tweetWhoseImageFailedPostsTheTextAlone() throws Exception {
		TweetActivity screen = Robolectric.buildActivity(TweetActivity.class, signInForTweet("absent.png")).setup().get();
		waitUntil(() -> "圖像取得失敗".equals(ShadowToast.getTextOfLatestToast()));
		// Earlier requests are counted so that only this click's post is checked: a single
		// text-only update.
		int before = StandInServer.requests.size();
		screen.findViewById(R.id.action_tweet).performClick();
		finishTweetScreen(screen);

		assertTrue(called("SNSPostExecuteResult(4)"));
		List<String> posted = StandInServer.requests.subList(before, StandInServer.requests.size());
		assertEquals(1, posted.size());
		assertTrue(posted.get(0), posted.get(0).startsWith("POST /1.1/statuses/update.json") && posted.get(0).contains("status="));
	}

	@Test
	public void refusedPostKeepsTheScreenOpenWithFive() throws Exception {
		Intent tweet = signInForTweet("share.png");
		// Replacing the saved token makes the server refuse the post.
		game.getSharedPreferences("twitter_access_token", 0).edit().putString("token", "revoked").commit();
		TweetActivity screen = Robolectric.buildActivity(TweetActivity.class, tweet).setup().get();
		waitUntil(() -> screen.postImage != null);
		screen.findViewById(R.id.action_tweet).performClick();

		waitUntil(() -> "Twitter施行失敗".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(5, shadowOf(screen).getResultCode());
		// A refused post sets result 5 but leaves the screen open for another try.
		assertFalse(screen.isFinishing());
	}

	@Test
	public void backOnTheTweetScreenGivesSix() throws Exception {
		TweetActivity screen = Robolectric.buildActivity(TweetActivity.class, signInForTweet("share.png")).setup().get();
		screen.onBackPressed();
		finishTweetScreen(screen);
		assertTrue(called("SNSPostExecuteResult(6)"));
	}

	@Test
	public void callbackWithoutVerifierGivesSix() throws Exception {
		startSignIn("share.png");
		// A callback without oauth_verifier, as when access is denied, gives 6.
		assertEquals(6, returnToGame("gunntama-twitter://callback?denied=1"));
		assertTrue(called("SNSPostExecuteResult(6)"));
	}

	@Test
	public void refusedAccessTokenGivesFive() throws Exception {
		String callback = allow(startSignIn("share.png"));
		// Replacing the verifier makes the access-token request fail, giving 5.
		assertEquals(5, returnToGame(callback.replaceAll("oauth_verifier=.*", "oauth_verifier=forged")));
		assertTrue(called("SNSPostExecuteResult(5)"));
		// the failure is reported a second time, from onPostExecute
		waitUntil(() -> shadowOf(oauth.get()).getNextStartedActivity() != null);
	}
}
