package com.telvinex.masm;

import android.os.Handler;
import android.os.Message;

/**
 * Polls native edit and movie flags on the UI thread and shows or hides the matching widgets.
 */
final class ActivityUpdateHandler extends Handler {
	final GunntamaActivity activity;
	
	ActivityUpdateHandler(final GunntamaActivity activity){
		this.activity = activity;
	}
	
    @Override
    public final void handleMessage(final Message msg) {
        // Update the UI.
    	if (activity.gameView.jniBridge.IsEditModeInAppAgeAuth()) {
        	// The age-auth form uses both edit fields; one hidden field is enough to show them all
        	// again.
        	for (int ii=0; 2>ii; ii++) {
				if (! activity.editTexts[ii].isShown()){
					activity.showAgeAuthEditTexts();
					break; //ループ終了
				}
			}
    		return;
    	}
    	
    	if (activity.gameView.jniBridge.IsEditMode()) {
			if (!activity.editTexts[0].isShown()){
				activity.showEditTexts();
			}
    		return;
    	}

		boolean needReset = false;
		for (int ii=0; 2>ii; ii++) {
			// Every field is copied to native with its byte length, index ii, whenever editing has
			// ended.
			if (activity.gameView.jniBridge.IsEditEnd()){
				final String dbgMsg = "TextEdit:"+activity.editTexts[ii].getText().toString()+",Len:"+activity.editTexts[ii].getText().toString().length();
				final String widgetString = activity.editTexts[ii].getText().toString();
				final int textLength = GunntamaActivity.getTextByteLength(widgetString);
				activity.gameView.jniBridge.SetTextJstring(widgetString,ii, textLength);
				needReset = true;
			}
		}

		// Edit mode is reset only after both fields have been sent.
		if (needReset) {
			activity.gameView.jniBridge.ResetEditMode();
			activity.hideEditTexts();
		}

		// ムービー
		if (activity.gameView.jniBridge.IsMovieMode()){
			// A disabled video view is taken to mean the movie has not started yet.
			if (!activity.videoView.isEnabled()) {
				activity.startMovie();
			}
    		return;
		}

		if (activity.gameView.jniBridge.IsMovieEnd()){
			activity.finishMovie();
    		return;
		}
	
	}
}
