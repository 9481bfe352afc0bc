/*
 * Holds mutable static defaults: the user, product and account values UrlBuilder falls back on,
 * the URL tags the web client looks for, and the page-load timeout.
 */
package piwi.tw.inappbilling.util;

/*
 * @class Config Configuration values used by the in-app billing service
 */
public final class Config {

	public static String userId = "testuser";
	public static String productId = "17app8";
	public static String facextra = "temp";
	public static String acctSrc = "piwi";

	public static String billingResultTag = "AppBillingResult";
	public static String inGameResultTag = "AppInGameResult";

	/**
	 * TimeoutWatcher compares this against whole elapsed seconds.
	 */
	public static int timeoutSeconds = 60;

	public static String settingsUrl = "http://billing.example/appbilling/GetSettingsSv?product=";
 	public static String actionsUrl = "http://billing.example/appbilling/GetActionsSv?product=";

	public static int typeOne = 1;
	
	public static int typeTwo = 2;
	
	public static boolean debugEnabled = false;
}
