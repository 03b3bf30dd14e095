package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scrolling to its activity when that is a ScrollViewListener.
 */
public class ObservableScrollView extends ScrollView {

	public ObservableScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Only a context that implements ScrollViewListener is told; in any other context the
		// scroll goes unreported.
		if (getContext() instanceof ScrollViewListener)
			((ScrollViewListener) getContext()).onScrollChanged(this, l, t, oldl, oldt);
	}
}
