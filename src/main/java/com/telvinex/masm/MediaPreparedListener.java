/*
 * Starts the activity's movie view as soon as the media player reports it is prepared, so playback
 * begins without another call.
 */
package com.telvinex.masm;

import android.media.MediaPlayer;

final
class MediaPreparedListener implements MediaPlayer.OnPreparedListener {
    final GunntamaActivity activity;

    MediaPreparedListener(final GunntamaActivity activity) {
    	this.activity = activity;
    }

	@Override
	final
	public void onPrepared(MediaPlayer mp) {
		activity.movieView.start();
	}
}
