/*
 * Moves alert dialogs and toasts onto the main thread. The static showAlert and showToast pack
 * their arguments into AlertData or ToastData and post a Message to one shared handler bound to
 * the main looper. handleMessage then builds the UI there, so callers on any thread, such as a
 * fetch task or a timeout thread, can ask for UI. The what code chooses the branch, and a payload
 * of the wrong type is logged and dropped.
 */
package piwi.tw.inappbilling.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

public final class AlertHandler extends Handler {
	/**
	 * Created on first use by getInstance, and null until then.
	 */
	public static AlertHandler instance = null;
	private AlertHandler() {
		// Binding to the main looper makes handleMessage run on the UI thread whichever thread
		// sends the message.
		super(Looper.getMainLooper());
	}
	private static synchronized AlertHandler getInstance() {
		if(instance == null) {
			instance = new AlertHandler();
		}
		return instance;
	}
	public static void showAlert(Activity activity, String title, String message, boolean finishOnDismiss) {
		Message msg = Message.obtain();
		// 0x0101 is the same value as the 0x101 case in handleMessage.
		msg.what = 0x0101;
		msg.obj = new AlertData(activity, title, message, finishOnDismiss);
		getInstance().sendMessage(msg);
	}
	public static void showToast(Context context, String message) {
		Message msg = Message.obtain();
		msg.what = 0x0102;
		msg.obj = new ToastData(context, message);
		getInstance().sendMessage(msg);
	}
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		  case 0x101:
			  final Activity activity;
			  final String title;
			  final String message;
			  final boolean finishOnDismiss;
			  final Object alertData = msg.obj;
			  if (alertData instanceof AlertData == false) {
				  Log.e("showAlert", "data is not instanceof ShowAlertData:" + alertData.getClass());
				  break;
			  }
			  activity = ((AlertData)alertData).activity;
			  title = ((AlertData)alertData).title;
			  message = ((AlertData)alertData).message;
			  finishOnDismiss = ((AlertData)alertData).finishOnDismiss;
			  AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			  builder.setTitle(title);
			  builder.setMessage(message);
			  builder.setPositiveButton(android.R.string.ok,
					  new DismissListener(this, finishOnDismiss, activity));
			  // Not cancelable, so the alert closes only through OK, whose DismissListener
			  // finishes the activity when finishOnDismiss is set.
			  builder.setCancelable(false);
			  builder.create();
			  builder.show();
			  break;
		  case 0x102:
			  final ToastData toastData;
			  final Object data = msg.obj;
			  if (data instanceof ToastData == false) {
				  Log.e("showToast", "data is not instanceof ShowToastData:" + data.getClass());
				  break;
			  }
			  toastData = (ToastData)data;
			  Toast.makeText(toastData.context, toastData.message, Toast.LENGTH_LONG).show();
			  break;
		  // Forwards a Back press to the Activity passed as the message object.
		  case 0x103:
			  final Object target = msg.obj;
			  if (target instanceof Activity == false) {
				  Log.e("activityBack", "data is not instanceof Activity:" + target.getClass());
				  break;
			  }
			  ((Activity)target).onBackPressed();
		}
	}
}
