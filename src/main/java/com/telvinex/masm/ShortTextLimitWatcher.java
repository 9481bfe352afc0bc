/*
 * Caps a text field at 6 characters by trimming the excess after each change. The trim is skipped
 * when the text got shorter, and while an input method is still composing. beforeTextChanged
 * stores the previous length that afterTextChanged compares against.
 */
package com.telvinex.masm;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextWatcher;

final class ShortTextLimitWatcher implements TextWatcher {
	final GunntamaActivity activity;
	int lastLength;
	
	ShortTextLimitWatcher(GunntamaActivity activity){
		this.activity =activity;
		this.lastLength = 0;
	}
	
	@Override
	public final void afterTextChanged(Editable s) {
		if (s.toString().length()<lastLength) { return; } // 削除時に処理しない。
		// A span flagged SPAN_COMPOSING marks unfinished input-method text, which is left
		// untrimmed until it is committed.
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
		
		final int len = 6;
    	if (s.length() > len) {
    		// For example, typing a seventh character after "abcdef" deletes it again and leaves
    		// "abcdef".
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
