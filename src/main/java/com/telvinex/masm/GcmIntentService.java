/*
 * Handles delivered intents on the IntentService worker thread. When the extras are present and
 * non-empty, the GoogleCloudMessaging message type picks the case. Send-error and deleted types
 * only build a text. A regular message posts a notification whose title and body come from the
 * extras, and tapping it opens GunntamaActivity.
 */
package com.telvinex.masm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();

		if (extras != null) {

			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

			if (gcm != null) {
				String messageType = gcm.getMessageType(intent);
				String messagePart1 = "";
				String messagePart2 = "";
				String messagePart3 = "";

				// Only the regular-message case replaces this, and getInt returns 0 when ntf_id is
				// missing, so messages without one all share id 0.
				int ntfId = -1;
				if (!extras.isEmpty()) {
					if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
							.equals(messageType)) {
						messagePart1 = "Send error: " + extras.toString();
					} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
							.equals(messageType)) {
						messagePart1 = "Deleted messages on server: "
								+ extras.toString();
					
					} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
							.equals(messageType)) {
						
						ntfId = extras.getInt("ntf_id");
						messagePart1 = extras.getString("title");
						messagePart2 = extras.getString("message");
						
						NotificationManager mNotificationManager = (NotificationManager) this
								.getSystemService(Context.NOTIFICATION_SERVICE);

						// Request code 0, flags 0 and the same target intent give every
						// notification the same PendingIntent.
						PendingIntent contentIntent = PendingIntent.getActivity(
								this, 0, new Intent(this, GunntamaActivity.class),
								0);

						NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
								this)
								.setSmallIcon(R.drawable.icon)
								.setContentTitle(messagePart1)
								.setStyle(new NotificationCompat.BigTextStyle().bigText(messagePart2))
								.setContentText(messagePart2);

						mBuilder.setContentIntent(contentIntent);
						// Posting with an id that is already shown replaces that notification
						// instead of adding a new one.
						mNotificationManager.notify(ntfId, mBuilder.build());

						messagePart3 = "Received: " + extras.toString();
					}
				}
			}
		}
	}
}
