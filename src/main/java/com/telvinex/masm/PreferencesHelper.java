/*
 * Keeps one SharedPreferences in a static field and reads or writes it through static helpers. One
 * of the init methods must run before any getter or setFlag, because the field starts null.
 * initPreferencesFromPackage reads the default preferences of another package when a name is
 * given, and falls back to the given context if that package is not found.
 */
package com.telvinex.masm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

public final class PreferencesHelper {
	private static SharedPreferences preferences = null; 
	
	public static int getInt(String key)
	{
		// A missing key reads as 0, which getInt can tell apart from the 1 that setFlag writes.
		return preferences.getInt(key, 0);
	}

	public static int getIntWithDefault(String key, int defaultValue)
	{
		String value = preferences.getString(key,null); 
		// The value is stored as a string. For example, "30" gives 30, a missing key gives
		// defaultValue, and non-numeric text throws NumberFormatException.
		return (value != null) ? Integer.parseInt(value) : defaultValue; 
	}
	
	
	private static boolean initPreferences(Context context)
	{
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		return true;
	}

	public static boolean initPreferencesFromPackage(Context context, String packageName) {
		boolean result = true;
		if (packageName == null)
		{
			initPreferences(context);
		}
		else
		{
			Context ctxt = context;
			try
			{
				ctxt = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
			}
			catch(PackageManager.NameNotFoundException ex)
			{

			}
			finally
			{
				// The finally block initializes either way; after a failed lookup, ctxt is still
				// the caller's context.
				initPreferences(ctxt);
			}
		}
		// Always true, even when the package was not found.
		return result;
	}

	public static boolean getBoolean(String key, boolean defaultValue)
	{
		return preferences.getBoolean(key, defaultValue);
	}

	public static void setFlag(String key) {
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, 1);
		// commit writes to storage synchronously on the calling thread.
		editor.commit();
	}
}
