/*
 * Contract for background tasks to report their finished result, tagged with the reporting class.
 */
package com.elvelix.android.util;

public interface TaskCallback
{
	public void onResult(Class<?> caller, Object result);
}
