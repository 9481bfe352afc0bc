/*
 * Listener for the end of movie playback; onCompletion does nothing, so the end of a movie changes
 * nothing in this class.
 */
package com.telvinex.masm;

import android.media.MediaPlayer;

final
class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
	final GunntamaActivity activity;
	MediaCompletionListener(final GunntamaActivity activity) {
		this.activity = activity;
	}
	@Override
	final
	public void onCompletion(MediaPlayer mp) {
	}
		
}
