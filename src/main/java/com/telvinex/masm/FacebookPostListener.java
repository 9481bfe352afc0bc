/*
 * Maps the outcome of a Facebook feed dialog to an activity result and finishes the activity in
 * every case. A returned post id gives result 4 with a success toast. No id or a user cancel gives
 * 6. Any other error gives 5 with a failure toast.
 */
package com.telvinex.masm;

import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.widget.WebDialog.OnCompleteListener;

final class FacebookPostListener implements OnCompleteListener {
		final FBActivity activity;
		FacebookPostListener(final FBActivity activity) {
			this.activity = activity;
		}

		@Override
		public final void onComplete(Bundle values,
				FacebookException error) {
			if (error == null) {
				final String postId = values.getString("post_id");
				if (postId != null) {
					activity.showToast("至Time Line的貼文完成");
					activity.setResult(4);
					activity.finish();
				} else {
					activity.setResult(6);
					activity.finish();
				}
			} else if (error instanceof FacebookOperationCanceledException) {
				activity.setResult(6);
				activity.finish();
			} else {
				activity.showToast("至Time Line的貼文失敗");
				activity.setResult(5);
				activity.finish();
			}
		}
	}
