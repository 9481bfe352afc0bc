package com.facebook;

import android.content.Intent;

import java.util.Arrays;
import java.util.Date;

/** Plays Facebook's login page: the result LoginActivity hands back after a successful login. */
public final class LoginPage {
	/**
	 * The token expires one hour after creation (3600000 ms) and was last refreshed now, with only
	 * public_profile granted. The result is put under LoginActivity.RESULT_KEY with a null
	 * request.
	 */
	public static Intent loggedIn(String token) {
		AccessToken accessToken = AccessToken.createFromExistingAccessToken(token,
				new Date(System.currentTimeMillis() + 3600000L), new Date(), AccessTokenSource.WEB_VIEW, Arrays.asList("public_profile"));
		return new Intent().putExtra(LoginActivity.RESULT_KEY, AuthorizationClient.Result.createTokenResult(null, accessToken));
	}
}
