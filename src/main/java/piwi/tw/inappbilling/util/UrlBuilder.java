package piwi.tw.inappbilling.util;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * @class UrlBuilder The utility class to build URL's for InApp Billing APP
 * 
 * Appends the stored product, userid, facextra and acctSrc values as query parameters.
 */
public final class UrlBuilder {
	public static String buildUrl(Context context, String url) {
		StringBuilder urlBuilder = new StringBuilder(url);
		SharedPreferences sp = context.getSharedPreferences("PiwiInAppBilling", Context.MODE_PRIVATE);
		// Adds product with & if the URL already has a query, else with ?: "x?a=1" gives
		// "x?a=1&product=...", "x" gives "x?product=...".
		if (urlBuilder.toString().indexOf("?") != -1) {
			urlBuilder.append("&product=").append(
					sp.getString("product", Config.productId));
		} else {
			urlBuilder.append("?product=").append(
					sp.getString("product", Config.productId));
		}
		urlBuilder.append("&userid=").append(
				sp.getString("userid", Config.userId));
		urlBuilder.append("&facextra=").append(
				sp.getString("facextra", Config.facextra));
		// Read from the lowercase preference key acctsrc but sent as acctSrc.
		urlBuilder.append("&acctSrc=").append(
				sp.getString("acctsrc", Config.acctSrc));
		return urlBuilder.toString();
	}
}
