/*
 * Turns each message into a sync of the Android widgets with the native side's state, checked in a
 * fixed order: age-auth edit mode, then plain edit mode, then finished edits, then movie playback.
 * Both edit modes and both movie states return early, so at most one of those actions runs per
 * message, and finished text reaches native code before the movie checks.
 */
package com.telvinex.masm;

import android.os.Handler;
import android.os.Message;

final class ActivityUpdateHandler extends Handler {
	final GunntamaActivity activity;
	
	ActivityUpdateHandler(final GunntamaActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(final Message msg) {
        // Update the UI.
    	if (activity.surfaceView.jni.IsEditModeInAppAgeAuth()) {
        	// Only fields 0 and 1 are checked, and the layout is reapplied once as soon as either
        	// of them is hidden.
        	for (int ii=0; 2>ii; ii++) {
				if (! activity.editFields[ii].isShown()){
					activity.applyUriFields();
					break; //ループ終了
				}
			}
    		return;
    	}
    	
    	if (activity.surfaceView.jni.IsEditMode()) {
			if (!activity.editFields[0].isShown()){
				activity.applyEditLayout();
			}
    		return;
    	}

		boolean needReset = false;
		// IsEditEnd is asked once per field; when it is true, that field's text and its byte
		// length go to native code under the field's index, and a single reset follows the loop.
		for (int ii=0; 2>ii; ii++) {
			if (activity.surfaceView.jni.IsEditEnd()){
				final String widgetString = activity.editFields[ii].getText().toString();
				final int textLength = GunntamaActivity.getTextByteLength(widgetString);
				activity.surfaceView.jni.SetTextJstring(widgetString,ii, textLength);
				needReset = true;
			}
		}

		if (needReset) {
			activity.surfaceView.jni.ResetEditMode();
			activity.hideEditFields();
		}

		// ムービー
		if (activity.surfaceView.jni.IsMovieMode()){
			if (!activity.movieView.isEnabled()) {
				activity.playMovie();
			}
    		return;
		}

		if (activity.surfaceView.jni.IsMovieEnd()){
			activity.stopMovie();
    		return;
		}
	
	}
}
