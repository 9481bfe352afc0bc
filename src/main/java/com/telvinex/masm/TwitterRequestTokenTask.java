package com.telvinex.masm;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import twitter4j.TwitterException;

/**
 * Looks up a request token off the UI thread, then opens its authorization URL in a browser. The
 * token is stored on the activity so the access-token step can reuse it.
 */
final class TwitterRequestTokenTask extends AsyncTask<Void, Void, String> {
	private final TwitterOAuthActivity activity;
	
	TwitterRequestTokenTask(final TwitterOAuthActivity activity){
		this.activity = activity;
	}
	
	/**
     * In doInBackground,it can connect to the server directly.
     * requestToken: A request token object, which includes OAuth token, token secret, and authorization URL.
     */
	@Override
	final
	protected String doInBackground(Void... params) {
    	return requestAuthorizationUrl();
	}

	/**
	 * In onPostExecute(), the authorization URL is opened in an external
	 * browser so that the user can enter the Twitter information.
	 */
	@Override
	final
	protected void onPostExecute(String authURL) {
        // A null URL means the token request failed, so no browser is opened and nothing else is
        // reported.
        if (authURL != null) {
        	// Open URL in browser
        	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(authURL));
            // R.layout.main is reused here as the request code, so any result handler must match
            // that same value.
            activity.startActivityForResult(intent, R.layout.main);
        }
	}

	/**
     * This function uses twitter4j to obtain a request token in background
     * and returns its authorization URL, or null on failure.
     */
	private final
	String requestAuthorizationUrl() {
		String result = null;
    	try
        {
    	    // The request token must be stored before the access-token step runs, because that
    	    // step reads activity.requestToken.
    	    activity.requestToken = activity.twitter.getOAuthRequestToken(activity.callbackUrl);
            assert(activity.requestToken != null);
    	    result = activity.requestToken.getAuthorizationURL();
        }
        catch (TwitterException te)
        {
            // A failure leaves result null, and onPostExecute then skips the browser.
            te.printStackTrace();
        }
    	return result;
	}
}
