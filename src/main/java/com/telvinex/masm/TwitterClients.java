/*
 * Builds a twitter4j client with a 30,000 ms connection timeout and up to five retries. The
 * consumer key and secret come from GunntamaJni by ConsumerKeyType ordinal. If a token and its
 * secret were both saved in the twitter_access_token preferences, the client gets that access
 * token. Otherwise its access token is set to null, leaving it ready for a fresh OAuth flow.
 */
package com.telvinex.masm;

import android.content.Context;
import android.content.SharedPreferences;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.conf.ConfigurationBuilder;

/**
 * This class is to help to create Twitter object with Consumer key and
 * Consumer secret and/or access token stored in SharedPreferences.
 */
public final class TwitterClients {
	
	/**
	 * Create Twitter object.
	 * context: An activity context, via sharedPreferences.
	 */
    public final static
    Twitter createTwitterClient(final Context context) {
    	final String secret = GunntamaJni.GetSNSCode(ConsumerKeyType.CONSUMER_SERCRET.ordinal());
        final String key = GunntamaJni.GetSNSCode(ConsumerKeyType.CONSUMER_KEY.ordinal());
        
        ConfigurationBuilder confbuilder = new ConfigurationBuilder();
    	confbuilder.setHttpConnectionTimeout(30000);
		confbuilder.setHttpRetryCount(5);
		TwitterFactory factory = new TwitterFactory(confbuilder.build());
        Twitter result = factory.getInstance();

    	result.setOAuthConsumer(key, secret);
        // The preferences are read twice, once to test for a token and once to set it.
        final boolean hasToken = (loadSavedAccessToken(context) != null);
        if (hasToken) {
        	result.setOAuthAccessToken(loadSavedAccessToken(context));
        } else {
        	result.setOAuthAccessToken(null);
        }
    	
        return result;
    }

   private final static
   AccessToken loadSavedAccessToken(final Context context) {
		final SharedPreferences prefs = context.getSharedPreferences("twitter_access_token",
				Context.MODE_PRIVATE);
		// A token saved without its secret, or a secret without its token, counts as no token at
		// all.
		final String token = prefs.getString("token", null);
		final String secret = prefs.getString("token_secret", null);
		if (token != null && secret != null) {
			return new AccessToken(token, secret);
		} else {
			return null;
		}
	}

}
