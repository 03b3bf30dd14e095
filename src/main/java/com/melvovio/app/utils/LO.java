/*
 * Reads the appearance rows of App.id into a name-to-value map and turns them into static colours,
 * image URLs and Drawables that the rest of the app reads. SetLO clears and refills the map, and
 * downloadImages reads that same map, so SetLO must run first. Colours fall back to built-in
 * defaults when a row is missing, but images and URLs stay null. A stored colour that
 * Color.parseColor cannot read makes SetLO throw IllegalArgumentException.
 */
package com.melvovio.app.utils;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.melvovio.app.utils.images.FastImageLoader;

import java.util.HashMap;

/**
 * The look of the app, from the appearance rows (controlname = the field's name, value = a colour
 * such as "#RRGGBB" or an image URL). The launcher Drawable comes from "launcherBackground".
 */
public class LO {

	public static int backgroundColor, launcherTextColor, launcherBackgroundColor, placeholderOverlayColor,
			navigationColor, titleBackgroundColor, titleFontColor, textcolor, actionImageOverlayColor,
			seperatorBackgroundColor, separatorTextColor, topTabBackgroundcolorHigh, topTabBackgroundcolor,
			topTabTextColor, topTabTextColorHigh, stageHeaderTextColor, sessionDateCellColor,
			sessionDateCellTextColor, sessionHeaderColor, sessionHeaderTextColor;

	/** Images; null when the app has none. logo stands in for the title ("img"). */
	public static Drawable dNavbg, launcher, artistPlaceholder, watermarkFestivals, lineupCellBg, lineupBg, ph, logo;

	/** Image URLs. */
	public static String navigationMarker, launcherBackground;

	/**
	 * Shared between SetLO, color, image and downloadImages, and it holds only the rows of the
	 * last SetLO call.
	 */
	private static HashMap<String, String> values = new HashMap<String, String>();

	public static void SetLO() {
		values.clear();
		// When two rows share a controlname, the later row overwrites the earlier one.
		for (TCObject o : DB.getListFromDb("appearance", "appid", App.id))
			values.put(o.get("controlname"), o.get("value"));
		// A default is used only when the name is absent. For example, with no backgroundColor row
		// this is parseColor("#FFFFFF"), which is opaque white (0xFFFFFFFF).
		backgroundColor = color("backgroundColor", "#FFFFFF");
		launcherTextColor = color("launcherTextColor", "#FFFFFF");
		launcherBackgroundColor = color("launcherBackgroundColor", "#202830");
		placeholderOverlayColor = color("placeholderOverlayColor", "#9AA4AE");
		navigationColor = color("navigationColor", "#1C6EA4");
		titleBackgroundColor = color("titleBackgroundColor", "#1C6EA4");
		titleFontColor = color("titleFontColor", "#FFFFFF");
		textcolor = color("textcolor", "#222222");
		actionImageOverlayColor = color("actionImageOverlayColor", "#1C6EA4");
		seperatorBackgroundColor = color("seperatorBackgroundColor", "#DDE3E8");
		separatorTextColor = color("separatorTextColor", "#33404C");
		topTabBackgroundcolor = color("topTabBackgroundcolor", "#33404C");
		topTabBackgroundcolorHigh = color("topTabBackgroundcolorHigh", "#1C6EA4");
		topTabTextColor = color("topTabTextColor", "#C8D0D8");
		topTabTextColorHigh = color("topTabTextColorHigh", "#FFFFFF");
		stageHeaderTextColor = color("stageHeaderTextColor", "#222222");
		sessionDateCellColor = color("sessionDateCellColor", "#1C6EA4");
		sessionDateCellTextColor = color("sessionDateCellTextColor", "#FFFFFF");
		sessionHeaderColor = color("sessionHeaderColor", "#33404C");
		sessionHeaderTextColor = color("sessionHeaderTextColor", "#FFFFFF");
		// These stay null when the app has no such row.
		navigationMarker = values.get("navigationMarker");
		launcherBackground = values.get("launcherBackground");
	}

	/** Loads the images named by the rows read in SetLO. */
	public static void downloadImages() {
		// getBitmap downloads on the calling thread, so this method blocks until every image is
		// fetched or has failed. One loader serves all the images.
		FastImageLoader fil = new FastImageLoader();
		dNavbg = image(fil, "dNavbg");
		// Uses the same URL that SetLO stored in launcherBackground.
		launcher = image(fil, "launcherBackground");
		artistPlaceholder = image(fil, "artistPlaceholder");
		watermarkFestivals = image(fil, "watermarkFestivals");
		lineupCellBg = image(fil, "lineupCellBg");
		lineupBg = image(fil, "lineupBg");
		ph = image(fil, "ph");
		logo = image(fil, "logo");
	}

	private static int color(String name, String def) {
		String v = values.get(name);
		return Color.parseColor(v == null ? def : v);
	}

	/**
	 * A name with no row gives a null URL, which FastImageLoader.fetch turns into a null bitmap
	 * and so into a null Drawable.
	 */
	private static Drawable image(FastImageLoader fil, String name) {
		Bitmap b = fil.getBitmap(values.get(name));
		return b == null ? null : new BitmapDrawable(App.act.getResources(), b);
	}
}
