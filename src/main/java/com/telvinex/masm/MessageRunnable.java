package com.telvinex.masm;

final class MessageRunnable implements Runnable {
	final GunntamaJni jni;
	private final GunntamaActivity activity;
	private final String text;
	MessageRunnable(GunntamaJni jni, GunntamaActivity activity, String text) {
		this.jni = jni;
		this.activity = activity;
		this.text = text;
	}
	@Override
	public void run() {
		// Reuses an existing download service when present instead of opening another download.
		if (activity.getDownloadService() != null)
			activity.getDownloadService().startDownload(text);
		else
			activity.downloadFile(text);
	}
}
