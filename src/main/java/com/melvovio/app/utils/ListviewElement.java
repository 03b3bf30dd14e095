package com.melvovio.app.utils;

import android.graphics.drawable.Drawable;

/**
 * What AppearanceObject shows in one view (resourceid) of a row.
 */
public class ListviewElement {

	/**
	 * Plain public fields: null strings and drawables, and 0 ints, until set.
	 */
	public String text;
	public int resourceid;
	public int textcolor;
	public Drawable image;
	public Drawable background;
	public String url;
	public int defaultimage;
}
