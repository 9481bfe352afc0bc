/*
 * Polls a FileDownloadTask on the looper's thread and reports each outcome to native code through
 * the service's jniBridge. If the task is cancelled or failed, it reports result 1 with zero bytes
 * and adds one to the service's downloadState. If the task succeeded, it reports 0 with the byte
 * total and resets downloadState to 0. While the task still runs, it asks the service's
 * progressHandler for another check 100 ms later.
 */
package com.telvinex.masm;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class BGDownloadHandler
extends Handler
{
	final BGDownloadService service;
	private final FileDownloadTask downloadTask;

	BGDownloadHandler(BGDownloadService _service, Looper looper, FileDownloadTask _task)
	{
		super(looper);
		service = _service;
		downloadTask = _task;
	}
	@Override
	public final void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		
		if( downloadTask.isCancelled() )
		{
			service.jniBridge.NotifyDownloadResult(1,0);
			service.downloadState += 1;
		}
		else if(downloadTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			if( downloadTask.isSuccess() )
			{
				service.jniBridge.NotifyDownloadResult(0,downloadTask.getDownloadedBytes());
				service.downloadState = 0;
			}
			else
			{
				service.jniBridge.NotifyDownloadResult(1,0);
				service.downloadState += 1;
			}
		}
		else
		{
			// still running: poll again shortly
			service.progressHandler.sendEmptyMessageDelayed(0,100);
		}
		// Progress is reported on every poll, including the final one after the result.
		service.jniBridge.NotifyDownloadProgress(downloadTask.getDownloadedBytes());
	}
}
