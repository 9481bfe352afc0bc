/*
 * Builds and posts a status-bar notification that reopens GunntamaActivity when tapped.
 * buildNotification wraps an intent for that activity in a PendingIntent. It then fills a
 * Notification.Builder with the caller's ticker, title, text, timestamp and auto-cancel flag.
 * showNotification builds such a notification, hands it to the NotificationManager and returns it.
 */
package com.telvinex.masm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public final class NotificationHelper {

	protected Activity activity;
	protected Context context;
	protected final String notificationLabel = "軍師之魂公告";

	public NotificationHelper(Activity _activity, Context _context)
	{
		this.activity = _activity;
		this.context = _context;
	}

	public final Notification buildNotification( long when, String ticker, String contentTitle, String contentText, boolean autoCancel ) {
		Intent intent = new Intent( activity, GunntamaActivity.class );
		// With request code 0 and no flags, a matching PendingIntent that already exists is reused
		// unchanged.
		PendingIntent pendingIntent = PendingIntent.getActivity( activity, 0, intent, 0 );

		Notification notice = new Notification.Builder( context )
			.setContentIntent( pendingIntent )
			.setSmallIcon( R.drawable.icon )
			.setTicker( ticker )
			.setContentTitle( contentTitle )
			.setContentText( contentText )
			.setWhen( when )
			.setDefaults( 0 )
			.setAutoCancel( autoCancel )
			.getNotification();

		return notice;
	}

	public final Notification showNotification( long when, String ticker, String contentTitle, String contentText, boolean autoCancel ) {
		Notification notice = this.buildNotification( when, ticker, contentTitle, contentText, autoCancel );
		NotificationManager nm = (NotificationManager) activity.getSystemService( Context.NOTIFICATION_SERVICE );
		// The id is always R.layout.main, so each new notification replaces the previous one
		// instead of stacking.
		int notificationId = R.layout.main;
		nm.notify( notificationId, notice );

		return notice;
	}

}
