/*
 * Wires the bound download service to the activity. On connect it unwraps the binder, hands the
 * service the JNI bridge and notification helper, and starts its foreground notification. On
 * disconnect it clears the reference.
 */
package com.telvinex.masm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class GunntamaServiceConnection implements ServiceConnection {
	final GunntamaActivity activity;
	GunntamaServiceConnection(final GunntamaActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder s) {
		// The binder must be a ServiceBinder for this cast, and getService returns the service it
		// wraps.
		activity.downloadService = ((ServiceBinder)s).getService();
		activity.downloadService.attachBridges(activity.getJni(),activity.notificationHelper);
		activity.downloadService.startForegroundNotification();
	}

	@Override
	public final void onServiceDisconnected(final ComponentName arg0) {
		activity.downloadService = null;
	}
}
