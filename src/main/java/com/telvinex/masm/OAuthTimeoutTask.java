/*
 * Fires on a Timer thread when OAuth takes too long. It posts an OAuthTimeoutRunnable to the
 * activity's handler, so finishWithFailure runs on that handler's thread.
 */
package com.telvinex.masm;

import java.util.TimerTask;

final class OAuthTimeoutTask
extends TimerTask
{
	final TwitterOAuthActivity activity;
	OAuthTimeoutTask(TwitterOAuthActivity _activity) {
		activity = _activity;
	}

	public final void run() {
		activity.handler.post(new OAuthTimeoutRunnable(this)); 
	}
}
