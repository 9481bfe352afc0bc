/*
 * Carries the context and text of a toast from AlertHandler.showToast to its main-thread handler.
 */
package piwi.tw.inappbilling.util;

import android.content.Context;

public final class ToastData {
	Context context;
	String message;

	@SuppressWarnings("unused")
	private ToastData() {
	}

	public ToastData(Context context, String message) {
		this.context = context;
		this.message = message;
	}
}
