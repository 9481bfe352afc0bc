/*
 * Binder handed to bound clients, through which GunntamaServiceConnection reaches the download
 * service instance.
 */
package com.telvinex.masm;

import android.os.Binder;

public final class ServiceBinder extends Binder {
	final BGDownloadService service;
	
	public ServiceBinder(final BGDownloadService service) {
        this.service = service;
    }

	final
    BGDownloadService getService() {
        return service;
    }
		
}
