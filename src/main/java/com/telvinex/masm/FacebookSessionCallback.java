package com.telvinex.masm;

import com.facebook.Session;
import com.facebook.Session.StatusCallback;
import com.facebook.SessionState;

/**
 * Hands every session state change, with any exception, to the activity.
 */
final
class FacebookSessionCallback implements StatusCallback {
	final FBActivity activity;
	FacebookSessionCallback(FBActivity activity){
		this.activity = activity;
	}
	
	/* Comes here when a user logs in/out
     * @see com.facebook.Session.StatusCallback#call(com.facebook.Session, com.facebook.SessionState, java.lang.Exception)
     */
     @Override
     public final void call(Session session, SessionState state, Exception exception) {
     	// Always forwarded, even when an exception is present.
     	activity.onSessionStateChange(session, state, exception);
     }
	
}
