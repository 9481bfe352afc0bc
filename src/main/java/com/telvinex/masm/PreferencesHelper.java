package com.telvinex.masm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

/**
 * Static access to one SharedPreferences; an init method must run before any getter, or they throw
 * NullPointerException.
 */
public final class PreferencesHelper {
	private static SharedPreferences preferences = null; 
	
	public static int getInt(String hash)
	{
		return preferences.getInt(hash, 0);
	}

	/**
	 * The value is stored as a string and parsed, so a non-numeric string throws
	 * NumberFormatException.
	 */
	public static int getIntWithDefault(String hash, int defaultvalue)
	{
		String statesess = preferences.getString(hash,null); 
		return (statesess != null) ? Integer.parseInt(statesess) : defaultvalue; 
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
				// If the package is missing, the original context's default preferences are used;
				// result stays true either way.
				ctxt = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
			}
			catch(PackageManager.NameNotFoundException ex)
			{

			}
			finally
			{
				initPreferences(ctxt);
			}
		}
		return result;
	}

	public static boolean getBoolean(String key, boolean bDefault)
	{
		return preferences.getBoolean(key, bDefault);
	}

	public static void setFlag(String hashkey) {
		SharedPreferences.Editor editor = preferences.edit();
		// Flags are stored as the int 1, which getInt reads back; unset keys read 0.
		editor.putInt(hashkey, 1);
		editor.commit();
	}
}
