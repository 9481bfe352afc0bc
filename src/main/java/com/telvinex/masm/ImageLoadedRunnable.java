/*
 * Runs on the handler's thread after ImageLoadTask decodes an image. It puts the drawable, which
 * may be null, into the postImage view, lets TweetActivity re-lay out its buttons, and hides the
 * progress dialog.
 */
package com.telvinex.masm;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

final class ImageLoadedRunnable implements Runnable {
  private final Drawable drawable;
  final ImageLoadTask task;
  ImageLoadedRunnable(ImageLoadTask _task, Drawable _drawable) {
    this.task = _task;
    this.drawable = _drawable;
  }

  public final void run() {
	  ((ImageView) task.activity.findViewById(R.id.postImage)).setImageDrawable(drawable);
	  TweetActivity.adjustButtonLayout(task.activity);
	  task.activity.progressDialog.hide();
  }
}
