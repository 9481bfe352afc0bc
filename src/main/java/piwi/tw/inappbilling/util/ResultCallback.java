/*
 * Receives the outcome of an HttpFetchTask on the main thread; the result may be null.
 */
package piwi.tw.inappbilling.util;

public interface ResultCallback {
	public void onResult(final String result);
}
