package com.telvinex.masm;

import static com.telvinex.masm.GameTestSupport.called;
import static com.telvinex.masm.GameTestSupport.launch;
import static com.telvinex.masm.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import host.StandInServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TwitterShareTest {
	private GunntamaActivity game;
	private ActivityController<TwitterOAuthActivity> oauth;

	/** The engine asks for a tweet; the sign-in screen gets a request token and opens the browser. */
	private String startSignIn() throws Exception {
		StandInServer.pointTwitter4j();
		StandInServer.files.put("share.png", Files.readAllBytes(Paths.get("src/main/res/drawable/icon.png")));
		game = launch();
		game.getJni().SNSCoordinationCreateIntent(StandInServer.url("/masm/download/data/1/a/share.png"), LoginType.TWITTER.ordinal());
		oauth = Robolectric.buildActivity(TwitterOAuthActivity.class, shadowOf(game).getNextStartedActivity()).setup();
		waitUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		return shadowOf(oauth.get()).getNextStartedActivity().getDataString();
	}

	/** The browser: the user allows the app, and Twitter sends the browser back to the callback. */
	private static String allow(String authorizationUrl) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(authorizationUrl).openConnection();
		connection.setInstanceFollowRedirects(false);
		return connection.getHeaderField("Location");
	}

	/** The browser's return reaches the sign-in screen, whose answer reaches the game. */
	private int returnToGame(String callback) {
		oauth.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(callback)));
		waitUntil(() -> shadowOf(oauth.get()).peekNextStartedActivity() != null);
		Intent back = shadowOf(oauth.get()).getNextStartedActivity();
		GameTestSupport.controller.newIntent(back);
		return back.getIntExtra("RESULT_CODE", 0);
	}

	private ActivityController<TweetActivity> openTweetScreen() throws Exception {
		int code = returnToGame(allow(startSignIn()));
		assertEquals(7, code);
		assertTrue(oauth.get().getSharedPreferences("twitter_access_token", 0).getString("token", "").startsWith("at"));
		Intent tweet = shadowOf(game).peekNextStartedActivity();
		assertEquals("軍師之魂", tweet.getStringExtra("DefaultStatus"));
		ActivityController<TweetActivity> screen = Robolectric.buildActivity(TweetActivity.class, tweet).setup();
		waitUntil(() -> screen.get().postImage != null);
		return screen;
	}

	private void finishTweetScreen(TweetActivity screen) {
		waitUntil(() -> screen.isFinishing());
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivity(), shadowOf(screen).getResultCode(), null);
	}

	@Test
	public void tweetWithImageIsPostedAndTheEngineHearsFour() throws Exception {
		TweetActivity screen = openTweetScreen().get();
		screen.findViewById(R.id.action_tweet).performClick();
		finishTweetScreen(screen);

		assertTrue(called("SNSPostExecuteResult(4)"));
		assertTrue(StandInServer.requests.stream().anyMatch(r -> r.startsWith("POST /1.1/statuses/update_with_media.json") && r.contains("Gunntama.png")));
	}

	@Test
	public void backOnTheTweetScreenGivesSix() throws Exception {
		TweetActivity screen = openTweetScreen().get();
		screen.onBackPressed();
		finishTweetScreen(screen);
		assertTrue(called("SNSPostExecuteResult(6)"));
	}

	@Test
	public void callbackWithoutVerifierGivesSix() throws Exception {
		startSignIn();
		assertEquals(6, returnToGame("gunntama-twitter://callback?denied=1"));
		assertTrue(called("SNSPostExecuteResult(6)"));
	}

	@Test
	public void refusedAccessTokenGivesFive() throws Exception {
		String callback = allow(startSignIn());
		assertEquals(5, returnToGame(callback.replaceAll("oauth_verifier=.*", "oauth_verifier=forged")));
		assertTrue(called("SNSPostExecuteResult(5)"));
		// the failure is reported a second time, from onPostExecute
		waitUntil(() -> shadowOf(oauth.get()).getNextStartedActivity() != null);
	}
}
