/*
 * Builds a bold heading label with fixed padding and the app-wide separator colours from LO.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;

/**
 * A section heading in the separator colours of the app.
 */
public class Separator extends TextView {

	public Separator(String text) {
		// Built in code, it takes App.act as its context and no XML attributes.
		this(App.act, null);
		setText(text);
	}

	public Separator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Six density-independent pixels: at density 2 that is 12 px top and bottom, 24 at the
		// sides.
		int p = (int) (6 * getResources().getDisplayMetrics().density);
		setPadding(2 * p, p, 2 * p, p);
		setTypeface(Typeface.DEFAULT_BOLD);
		setBackgroundColor(LO.seperatorBackgroundColor);
		setTextColor(LO.separatorTextColor);
	}
}
