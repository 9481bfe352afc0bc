/*
 * Runs an AsyncTask on one shared fixed pool so tasks can run in parallel on Honeycomb and later;
 * older versions use the task's own execute.
 */
package com.elvelix.android.util.executor;

import android.os.AsyncTask;
import android.os.Build;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class TaskExecutor
{
	// One pool of 20 threads serves every call.
	private static final ExecutorService executor = Executors.newFixedThreadPool(20);

	public static void execute(AsyncTask task, Object... args)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			task.executeOnExecutor(executor, args);
		}
		else
		{
			task.execute(args);
		}
	}
}
