package com.telvinex.masm;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * Enqueues and schedules datafile download
 * 
 * Inherits from android.app.Service
 */
public class BGDownloadService extends Service {
	/*
	 * Variables
	 */
	private final IBinder binder = new ServiceBinder(this);
	
	// Constants
	private final int startMode = START_STICKY; // start-up mode(start or restart)
	/**
	 * Delay between polls of the background task, in milliseconds; 500 means two polls per second.
	 */
	private final int pollIntervalMs = 500; // Background polling interval
	private final int retryDelayMs = 5000; // Background retry interval
	/**
	 * 180000 ms is three minutes, the limit before polling is cancelled.
	 */
	private final int timeoutMs = 180000; // Background polling timeout (cancel timeout)
	/**
	 * Priority used for the HandlerThread created in onCreate, so polling does not compete with
	 * the UI thread.
	 */
	private final int threadPriority = Process.THREAD_PRIORITY_BACKGROUND; // background polling thread priority
	
	private final int flags = 17;

	private final int initialState = 0;
	private final int layoutId = R.layout.main;
	private final String titleText = "更新檔案下載中...";
	private final String logTag = "BGDownloadService";

	// Asynchronous polling task
	BackgroundPollTask downloadTask;

	// Message Handlers
	private Looper serviceLooper;
	private ServiceHandler serviceHandler;
	Handler progressHandler;

	/*
	 * State flag integers
	 */
	private final int stateIdle = 0;
	private final int stateStarted = 1;
	private final int stateRunning = 2;
	private final int stateDone = 3;
	private final int stateFailed = 4;
	private final int stateCancelled = 5;
	private final int stateError = 6;
	private final int stateRetry = 7;
	private final int stateAborted = 8;

	/**
	 * Cached once because values() returns a new array on every call.
	 */
	static final DownloadStatus[] stateValues = DownloadStatus.values();

	// State variable
	int downloadState;
	
	// Name of updated file
	private String fileName = "";

	/*
	 * Bridge Classes
	 */
	protected GunntamaJni jniBridge = null;
	protected NotificationHelper notificationHelper = null;

	/*
	 * Update status bar's notification
	 */
	private void updateNotification(boolean complete) {

		// Both titles and the message switch on complete; while downloading, the message shows the
		// JNI progress value.
		String detailTitle = complete ? getNotifyText()
				: "軍師之魂：在背景進行檔案下載...";
		String barTitle = complete ? getNotifyText() : "更新檔案下載中...";
		String barMsg = complete ? "Complete File DownLoad."
				: "File Downloading... " + jniBridge.getFileDLProgress()
						+ " 完成";

		long when = System.currentTimeMillis();
		notificationHelper.showNotification(when, detailTitle, barTitle,
				barMsg, complete);

		// On completion the polling task is cancelled with interrupt, so no further progress
		// updates follow the final notification.
		if (complete)
			downloadTask.cancel(true);
	}

	/*
	 * Get Notification Text from JNI
	 */
	private String getNotifyText() {
		byte[] notifyTextBytes = null;

		try {
			notifyTextBytes = jniBridge.getBGDLNotify();
			// The JNI bytes are decoded as Big5; if decoding throws, the method falls through and
			// returns an empty string.
			String notifyText = new String(notifyTextBytes, "big5");

			return notifyText;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/*
	 * Start this service in foreground
	 */
	public final void startForegroundNotification() {
		
		if (notificationHelper == null) {
			assert (false);
		} else {
			long when = System.currentTimeMillis();
			final Notification notification = notificationHelper.buildNotification(when,
					"軍師之魂：在背景進行檔案下載...",
					"更新檔案下載中...",
					"File Downloading..." + jniBridge.getFileDLProgress(),
					true);
	
			// layoutId doubles as the foreground notification id, and it must be nonzero for
			// startForeground to accept it.
			startForeground(layoutId, notification);
			// The polling task starts only after the service is in the foreground; an AsyncTask
			// can execute once, so a task already started is left running.
			if (downloadTask.getStatus() == AsyncTask.Status.PENDING) downloadTask.execute();
		}
	}
	
	/*
	 * Download file from server
	 * Requires that jniBridge be valid.
	 * 
	 * @param fileName String The name of the file on the server
	 */
	public final void startDownload(String fileName) {

		// track name of downloaded file
		this.fileName = fileName;

		updateNotification(false);

		File filesDir;
		
		File root = android.os.Environment.getExternalStorageDirectory();

		filesDir = new File(root.getAbsolutePath()
				+ "/Android/data/com.telvinex.masm/files");

		// Missing parents are created too; the method reports result code 5 and returns only if
		// the directory cannot be made.
		if (!filesDir.exists()) {
			if (!filesDir.mkdirs()) {
				jniBridge.NotifyDownloadResult(5, 0);
				return;
			}
		}

		File targetFile = new File(filesDir, this.fileName);

		// The URL is built as host/target/download/data/version/a/fileName, all parts except the
		// file name coming from JNI.
		String remoteFileName = "http://" + jniBridge.GetDownLoadHostName()
				+ "/" + jniBridge.GetGreeTarget() + "/download/data/"
				+ jniBridge.GetLastVersion() + "/a/" + this.fileName;

		// This local task shadows the polling field downloadTask; the handler below receives the
		// local one.
		FileDownloadTask downloadTask = new FileDownloadTask(this,
				remoteFileName, targetFile);

		progressHandler = new BGDownloadHandler(this, serviceLooper,
				downloadTask);

		downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Stops the polling task, not the file download that was just started.
		this.downloadTask.requestStop();

		// The first progress message is sent after 100 ms, once the download has begun on the
		// thread pool.
		progressHandler.sendEmptyMessageDelayed(0, 100);
	}
	
	/*
	 * Accept and hold JNI and notification handler bridge objects.
	 * @param jni	The initialized JNI bridge instance we want to use
	 * @param notify	The initialized UI notification bridge instance we
	 * 		want to use.
	 */
	public final boolean attachBridges(GunntamaJni jni, NotificationHelper notify) {
	
		// Both bridges are required; on null neither field changes and false is returned.
		if (jni == null || notify == null) {
			return false;
		}
		
		this.jniBridge = jni;
		this.notificationHelper = notify;
		
		return true;
	}
	
	/*
	 * Public interface to background polling task running status
	 * 
	 * @return boolean	True when background polling task is running.
	 */
	public final boolean isTaskRunning() {
		
		return this.downloadTask.isBusy();
	}
	
	/*
	 * Set notification bar status, and show a completion toast
	 */
	public final void showCompleteToast() {

		updateNotification(true);
		String toastText = "軍師之魂的" + getNotifyText();
		Toast.makeText(this, toastText, Toast.LENGTH_SHORT).show();
	}

	/*
	 * End our background polling task.
	 */
	public final void finishTask() {
		this.downloadTask.cancel(true);
	}

	/*
	 * Wake our background polling task from wait state.
	 */
	public final void wakeTask() {
		
		// notify needs the monitor of the same object the task waits on, or it throws
		// IllegalMonitorStateException.
		synchronized(this.downloadTask) {
			this.downloadTask.notify();
		}
	}
	
	/*
	 * On Bind implementation to be used if this service is run as a bound service.
	 * @param	intent	Not used
	 * @return	IBinder	Our binder instance.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	/*
	 * (Construct) On Create fires before the service is started
	 */
	@Override
	public void onCreate() {

		HandlerThread thread = new HandlerThread("ServiceStartArguments",
				threadPriority);
		thread.start();

		serviceLooper = thread.getLooper();
		serviceHandler = new ServiceHandler(this, serviceLooper);

		// The polling task posts to serviceHandler, so the thread and looper must exist before it
		// is built.
		this.downloadTask = new BackgroundPollTask(this, serviceHandler);

		downloadState = stateIdle;
	}

	/*
	 * (Destruct) Called by the system to notify a Service that it is no longer 
	 * used and is being removed.
	 */
	@Override
	public void onDestroy() {
		
		// Cancels without interrupting the thread; stopForeground(true) also removes the
		// notification.
		this.downloadTask.cancel(false);
		stopForeground(true);
		serviceLooper.quit();
	}

	/*
	 * Called by the system every time a client explicitly starts the Service
	 * by calling startService(Intent). 
	 * 
	 * @param intent	Intent The Intent supplied to startService(Intent)
	 * @param flags	int Additional data about this start request.
	 * @param startId int A unique integer representing this specific request 
	 * 		to start.
	 * 
	 * @return int The start mode of the service.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Toast.makeText(this, "service starting", Toast.LENGTH_SHORT).show();

		// Start up the thread running the service, unless it already runs
		if (this.downloadTask.getStatus() == AsyncTask.Status.PENDING) this.downloadTask.execute();

		// START_STICKY: the system restarts the service after killing it.
		return startMode;
	}
	
	/*
	 * Called when all clients have disconnected from a particular interface 
	 * published by the service. 
	 * 
	 * @param 	intent	The Intent that was used to bind to this service.
	 * @return boolean	Always true.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		
	    // All clients have unbound with unbindService()
		stopSelf(0);
		
		super.onUnbind(intent);

		// Have onRebind() called when new clients bind
	    return true;
	}
}
