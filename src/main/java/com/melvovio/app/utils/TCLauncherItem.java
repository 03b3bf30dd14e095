package com.melvovio.app.utils;

import android.content.Intent;

/**
 * A home screen tile: text, icon URL ("" = use defaulticon) and the screen it opens.
 */
public class TCLauncherItem {

	private String text;
	public int defaulticon;
	private String iconurl;
	private Intent intent;

	/**
	 * Stores the references as given, so later changes to the intent show through getIntent.
	 */
	public TCLauncherItem(String text, String iconurl, int defaulticon, Intent intent) {
		this.text = text;
		this.iconurl = iconurl;
		this.defaulticon = defaulticon;
		this.intent = intent;
	}

	public String getText() {
		return text;
	}

	public String getIconurl() {
		return iconurl;
	}

	public Intent getIntent() {
		return intent;
	}
}
