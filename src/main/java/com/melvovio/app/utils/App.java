/*
 * Static fields hold state shared across the process: the app id, the current event or venue and
 * the type id that UpdateService filters on, notification settings, and the activity that App.act
 * points to.
 */
package com.melvovio.app.utils;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;

public class App {

	public static String id = "1538";

	public static String[] apps = { "Horeca Expo:1181" };

	public static String curEventId = "";

	public static String curVenueId = "";

	public static String typeid = "";

	public static String notify = "";

	public static int notifycolor = Color.WHITE;

	public static int defaultnoticolor = Color.argb(170, 34, 34, 34);

	public static Activity act = null;

	public static long starttime = 0;
	
	public static Camera camera;

}
