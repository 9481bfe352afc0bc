/*
 * Registers the device with Google Cloud Messaging off the main thread, creating the activity's
 * GoogleCloudMessaging instance on first use. On success it stores the registration id on the
 * activity and persists it through storeRegistrationId. The returned string is a log message
 * holding either the id or the IOException message.
 */
package com.telvinex.masm;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

final class GcmRegisterTask extends AsyncTask<Object, Void, String> {
	  final GunntamaActivity activity;
	
	  GcmRegisterTask(final GunntamaActivity activity) {
		  this.activity = activity;
	  }
	  
	  /**
       * Executes the asynchronous job. This runs when you call execute()
       * on the AsyncTask instance.
	   */
	  final
	  @Override
      protected String doInBackground(final Object... unused) {
	    	return registerGcm();
      }

	  private final
	  String registerGcm() {
	    	String result = null;
	    	try {
	    		// GCMのレジストレーションIDを取得
	    		final Context applicationContext = activity.getApplicationContext();
			    if (null == activity.gcm) {
			    	activity.gcm = GoogleCloudMessaging.getInstance(applicationContext);
			    }
			    // register blocks on the network, which is why it runs in doInBackground; if it
			    // throws, neither the field nor the stored id is updated.
			    activity.registrationId =  activity.gcm.register(activity.gcmSenderId);
			    result = "Device registered, registration ID="+activity.registrationId;
				
				activity.storeRegistrationId(applicationContext, activity.registrationId);
			  
		  } catch (IOException ex) {
		    result = "Error :" + ex.getMessage();
		  }
	    	return result;
	    }
}
