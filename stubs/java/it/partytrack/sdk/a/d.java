package it.partytrack.sdk.a;

import android.content.Context;

/**
 * Stand-in for the PartyTrack ad-tracking SDK's settings: app id, app key, context, version code.
 */
public final class d {
	public static int a;
	public static String b;
	public static Context m;
	public static int d;
}
