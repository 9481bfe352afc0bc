/*
 * Application subclass whose onCreate only calls the superclass.
 */
package com.telvinex.masm;

import android.app.Application;

public class GunntamaApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}
}
