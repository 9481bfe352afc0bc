/*
 * Caps a text field at 200 characters by trimming the excess after each change. The trim is
 * skipped when the text got shorter, and while an input method is still composing, so a conversion
 * is not cut mid-word. beforeTextChanged records the previous length for that comparison.
 */
package com.telvinex.masm;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

//TextWatcherリスナー
final class LongTextLimitWatcher implements TextWatcher {
	final GunntamaActivity activity;
	int lastLength;
	
	LongTextLimitWatcher(GunntamaActivity activity){
		this.activity =activity;
		this.lastLength = 0;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		if (s.toString().length()<lastLength) { return; } // 削除時に処理しない。

		// Any span that carries the SPAN_COMPOSING flag means composition is still in progress.
		final Object[] spans = s.getSpans(0, s.length(), Object.class);
		boolean isComposStart = false;
		if ( null != spans ) {
			for (Object span: spans) {
				final int spanFlag = s.getSpanFlags(span);
				if ((Spanned.SPAN_COMPOSING & spanFlag) == Spanned.SPAN_COMPOSING) {
					isComposStart = true;
				}
			}
		}

		if (isComposStart) { return; } // 日本語入力中の長さ制限を無視する。
		
		final int len = 200;
    	if (s.length() > len) {
    		// For example, pasting up to 205 characters deletes positions 200 to 204, which leaves
    		// 200.
    		s.delete(len, s.length());
    	}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
		this.lastLength = s.toString().length();
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before,
			int count) {
	}
}
