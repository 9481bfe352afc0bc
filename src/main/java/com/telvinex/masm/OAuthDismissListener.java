/*
 * Treats any dismissal of the OAuth dialog as a failure by calling
 * TwitterOAuthActivity.finishWithFailure for its activity.
 */
package com.telvinex.masm;

import android.content.DialogInterface;

final class OAuthDismissListener
implements DialogInterface.OnDismissListener
{
	final TwitterOAuthActivity activity;
	OAuthDismissListener(TwitterOAuthActivity _activity) {
		activity = _activity;
	}
	public final void onDismiss(DialogInterface dialog)
	{
		TwitterOAuthActivity.finishWithFailure(activity);
	}
}
