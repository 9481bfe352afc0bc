package com.telvinex.masm;

import android.os.AsyncTask;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Exchanges the stored request token and the verifier for an access token off the UI thread.
 */
final class TwitterAccessTokenTask extends AsyncTask<String, Void, AccessToken> {
	private final TwitterOAuthActivity activity;
	
	TwitterAccessTokenTask(final TwitterOAuthActivity activity) {
		this.activity = activity;
	}
	
	@Override
	final
	protected AccessToken doInBackground(String... args) {
		return requestAccessToken(args);
	}

	final
	@Override
	protected void onPostExecute(AccessToken token) {
        if (token != null) {
        	TwitterOAuthActivity.showToast(activity, "Authorization succeed !");
        	TwitterOAuthActivity.saveAccessToken(activity, token);
        } else {
        	TwitterOAuthActivity.showToast(activity, "Authorization failed...");
    		activity.setResult(5);
    		TwitterOAuthActivity.finishWithFailure(activity);
        }
	}
	
	/**
     * User has allowed to Sign in Twitter application in GM:ASM,
     * an access token is needed:
     * params[0]: OAuth verifier
     */
	 private final AccessToken requestAccessToken(final String... params) {
 		AccessToken token = null;
    	try
        {
    		// This needs the request token saved by TwitterRequestTokenTask; params[0] is the
    		// verifier, and an empty array throws.
    		token = activity.twitter.getOAuthAccessToken(activity.requestToken, params[0]);
        }
        catch (TwitterException te)
        {
            te.printStackTrace();
            // finishWithFailure runs here on the background thread, and onPostExecute will then also
            // see a null token.
            TwitterOAuthActivity.finishWithFailure(activity);
        }
    	return token;
	}
	
}
