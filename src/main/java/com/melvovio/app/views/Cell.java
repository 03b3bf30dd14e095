/*
 * Builds an info-screen row in code: an optional icon, then text that takes the remaining width.
 * An arrow and the click listener are added only when l is not null.
 */
package com.melvovio.app.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.LO;

/**
 * A row of an info screen: icon, text and, when it can be tapped, an arrow.
 */
public class Cell extends LinearLayout {

	private TextView text;

	public Cell(Context context, String s, OnClickListener l, Drawable icon) {
		super(context);
		// p is 10dp in pixels. At density 2, for example, the padding is 20px and the icon is
		// 60x60px (30dp).
		int p = (int) (10 * getResources().getDisplayMetrics().density);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(p, p, p, p);
		if (icon != null) {
			ImageView iv = new ImageView(context);
			iv.setImageDrawable(icon);
			addView(iv, new LayoutParams(3 * p, 3 * p));
		}
		text = new TextView(context);
		text.setPadding(p, 0, p, 0);
		text.setTextColor(LO.textcolor);
		text.setText(s);
		// A width of 0 with weight 1 lets the text fill the space between the icon and the arrow.
		addView(text, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		if (l != null) {
			ImageView arrow = new ImageView(context);
			arrow.setImageResource(R.drawable.ui_arrow);
			addView(arrow);
			setOnClickListener(l);
		}
	}

	public void setText(String s) {
		text.setText(s);
	}
}
