/*
 * Looks up layout and view resource ids by name in the context's own package through
 * getIdentifier, which returns 0 for an unknown name.
 */
package piwi.tw.inappbilling.util;

import android.content.Context;

public final class ResourceIds {
	public static int getLayoutId( Context context, String layoutId ) {
		return context.getResources().getIdentifier(layoutId, "layout", context.getPackageName());
	}

	public static int getViewId( Context context, String viewId ) {
		return context.getResources().getIdentifier(viewId, "id", context.getPackageName());
	}
}
