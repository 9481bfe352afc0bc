/*
 * Passes each received broadcast intent on to GcmIntentService by giving it an explicit component
 * in this package, then sets the result code to RESULT_OK.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Explicitly specify that GcmIntentService will handle the intent.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GcmIntentService.class.getName());

		// Start the service.
		context.startService((intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}
}
