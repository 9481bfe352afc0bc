/*
 * When run, ends the OAuth attempt as failed by passing the timeout task's activity to
 * finishWithFailure.
 */
package com.telvinex.masm;

final class OAuthTimeoutRunnable
implements Runnable
{
	final OAuthTimeoutTask task;
	OAuthTimeoutRunnable(OAuthTimeoutTask _task) {
		task = _task;
	}	
	public final void run() {
		TwitterOAuthActivity.finishWithFailure(task.activity);
	}
}
