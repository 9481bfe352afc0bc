/*
 * Polls the activity's file loader on the main thread. A cancelled loader reports failure. A
 * finished loader reports success with its total bytes, or failure. Otherwise the handler
 * schedules another check 100 ms later. After any of these branches, the downloaded byte count is
 * reported as progress.
 */
package com.telvinex.masm;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

final class DownloadPollHandler extends Handler {
	  final GunntamaActivity activity;

	  DownloadPollHandler(final GunntamaActivity activity) {
			this.activity = activity;
      }
	
      @Override
      public final void handleMessage(Message msg) {
          super.handleMessage(msg);
          if (activity.fileLoader.isCancelled()) {
              activity.getJni().NotifyDownloadResult(1,0); //失敗を通知
    	  } else if (activity.fileLoader.getStatus() == AsyncTask.Status.FINISHED) {
    		  if (activity.fileLoader.isSuccess()) {
	              activity.getJni().NotifyDownloadResult(0,activity.fileLoader.getTotalBytes()); //成功を通知
    		  } else {
        		  activity.getJni().NotifyDownloadResult(1,0); //失敗を通知
        	  }
          } else {
              // This re-post keeps the polling going; the chain ends only once the loader is
              // cancelled or finished.
              activity.pollHandler.sendEmptyMessageDelayed(0, 100);
          }
    	  notifyProgress();
      }
      
      private final void notifyProgress(){
    	activity.getJni().NotifyDownloadProgress(activity.fileLoader.getDownloadedBytes());
      }
}
