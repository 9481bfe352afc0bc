/*
 * Handles poll messages on the service's looper, with each step synchronized on the download task.
 * arg1 = 0 or a cancelled task stops the service. Any other message checks the native download
 * status, shows the completion toast at COMPLETE or EXIT, and runs one native background update.
 */
package com.telvinex.masm;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

//Handler that receives messages from the thread
final class ServiceHandler extends Handler {
	final BGDownloadService service;
	
    public ServiceHandler(final BGDownloadService service, final Looper looper) {
        super(looper);
        this.service = service;
    }
    
    
    @Override
    final
    public void handleMessage(final Message msg) {
    	
		synchronized (service.downloadTask) {
			if (msg.arg1 == 0 ) {
            	service.stopSelf(msg.arg1);
			} else if (service.downloadTask.isCancelled()){
            	service.stopSelf(msg.arg1);
			} else {
				try{
					
					final int status = service.jniBridge.GetDLManagerStatus();
					if ((BGDownloadService.stateValues[status] == DownloadStatus.STATUS_COMPLETE) ||
						(BGDownloadService.stateValues[status] == DownloadStatus.STATUS_EXIT)) {
						service.showCompleteToast();
					}
				
					service.jniBridge.BackGroundUpdate();
					
				} catch (Exception e) {
				} 
			}
		}
    }
}
