package com.melvovio.app.utils;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.views.Cell;
import com.melvovio.app.views.Separator;

/**
 * Helpers that act on the views of the current activity (App.act).
 */
public class UI {

	/**
	 * A missing view is skipped, so show and hide work on screens without that id.
	 */
	public static void show(int id) {
		View v = App.act.findViewById(id);
		if (v != null) v.setVisibility(View.VISIBLE);
	}

	public static void hide(int id) {
		View v = App.act.findViewById(id);
		if (v != null) v.setVisibility(View.GONE);
	}

	/**
	 * The view must exist and be a TextView: unlike show and hide, this has no null check.
	 */
	public static void setText(int id, String text) {
		((TextView) App.act.findViewById(id)).setText(text);
	}

	/** As setText; with hideEmpty a null or empty text hides the view. */
	public static void setText(int id, String text, boolean hideEmpty) {
		setText(id, text);
		// The text is set first, so a hidden view still holds it. A view hidden earlier is not
		// shown again for a non-empty text.
		if (hideEmpty && (text == null || text.length() == 0)) hide(id);
	}

	/** Writes the header title; "img" shows the app logo instead. */
	public static void setTitle(String title) {
		View bar = App.act.findViewById(R.id.title);
		TextView tv = (TextView) bar.findViewById(R.id.textview_header_title);
		ImageView logo = (ImageView) bar.findViewById(R.id.logo);
		// Only the exact string "img" shows the logo, and null is written as text.
		boolean img = "img".equals(title);
		if (img) {
			if (LO.logo != null) logo.setImageDrawable(LO.logo);
			else logo.setImageResource(R.drawable.icon);
		} else {
			tv.setText(title);
			tv.setTextColor(LO.titleFontColor);
		}
		logo.setVisibility(img ? View.VISIBLE : View.GONE);
		tv.setVisibility(img ? View.GONE : View.VISIBLE);
	}

	/** A tinted copy of the drawable, with 30x30 bounds for compound drawables. */
	public static Drawable getColorOverlay(int drawableRes, int color) {
		// mutate keeps the tint from reaching other users of the same resource drawable.
		Drawable d = App.act.getResources().getDrawable(drawableRes).mutate();
		d.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
		// Bounds are raw pixels, not dp.
		d.setBounds(0, 0, 30, 30);
		return d;
	}

	public static void setOverlay(int id, int drawableRes, int color) {
		((ImageView) App.act.findViewById(id)).setImageDrawable(getColorOverlay(drawableRes, color));
	}

	/** Role 1, the only one used, is body text. */
	public static void setColor(int id, int role) {
		// role is ignored: every call sets LO.textcolor.
		setTextColor(id, LO.textcolor);
	}

	public static void setTextColor(int id, int color) {
		((TextView) App.act.findViewById(id)).setTextColor(color);
	}

	/** Appends a cell to R.id.container; a null text adds nothing. */
	public static Cell addCell(String text, View.OnClickListener l, Drawable icon) {
		// Returns null when nothing is added.
		return text == null ? null : addCell2(text, l, icon);
	}

	public static Cell addCell(String text, View.OnClickListener l, int iconRes) {
		// iconRes 0 means no icon.
		return addCell(text, l, iconRes == 0 ? null : App.act.getResources().getDrawable(iconRes));
	}

	public static Cell addCell(int textRes, View.OnClickListener l, int iconRes) {
		return addCell(App.act.getString(textRes), l, iconRes);
	}

	/** Appends a cell to R.id.container, even for a null text. */
	public static Cell addCell2(String text, View.OnClickListener l, Drawable icon) {
		Cell c = new Cell(App.act, text, l, icon);
		((LinearLayout) App.act.findViewById(R.id.container)).addView(c);
		return c;
	}

	public static void addSep(String text) {
		((LinearLayout) App.act.findViewById(R.id.container)).addView(new Separator(text));
	}

	/** Shows text on a bar at the bottom of the screen, on the given background colour. */
	public static void notify(String text, int bgColor) {
		TextView bar = (TextView) App.act.findViewById(R.id.notification);
		// Created once per screen, then found again by its id on later calls.
		if (bar == null) {
			bar = new TextView(App.act);
			bar.setId(R.id.notification);
			bar.setGravity(Gravity.CENTER);
			// 8 dp of padding, e.g. 16 px at density 2.
			int p = (int) (8 * App.act.getResources().getDisplayMetrics().density);
			bar.setPadding(p, p, p, p);
			App.act.addContentView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		bar.setText(text);
		bar.setBackgroundColor(bgColor);
		// Dark text on a light background, white text on a dark one.
		boolean light = Color.red(bgColor) + Color.green(bgColor) + Color.blue(bgColor) > 384;
		bar.setTextColor(light ? Color.BLACK : Color.WHITE);
		bar.setVisibility(View.VISIBLE);
	}

	/** Hides the notification bar; true (after a transient message) and false both hide it. */
	public static void hideNotification(boolean b) {
		// b changes nothing.
		hide(R.id.notification);
	}
}
