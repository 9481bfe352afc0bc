/*
 * Holds one entry of the action list: a numeric type, a title, an image URL, a target string and
 * an optional bitmap. ActionListAdapter.getView builds each one from a row map and keeps it as the
 * row view's tag.
 */
package piwi.tw.inappbilling.action;

import android.graphics.Bitmap;

public final class ActionItem {

    final ActionListAdapter adapter;
    int type;
    String title;
    String imageUrl;
    String target;
    Bitmap bitmap;

    public ActionItem(final ActionListAdapter adapter, final int type, final String title, final String imageUrl, final String target, final Bitmap bitmap) {
		this.adapter = adapter;
		this.type = type;
		this.title = title;
		this.imageUrl = imageUrl;
		this.target = target;
		this.bitmap = bitmap;
    }

    public final int getType() {
        return this.type;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getTarget() {
        return this.target;
    }

}
