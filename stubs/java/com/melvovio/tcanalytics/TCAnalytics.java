/*
 * Stand-in for the maker's own analytics library, which is not part of the sources: it writes each
 * page view, action and event to the log instead of sending it.
 */
package com.melvovio.tcanalytics;

import java.util.Map;

import android.app.Activity;
import android.util.Log;

public class TCAnalytics {

	private static final String TAG = "TCAnalytics";

	/** A page view or action; type "1" is a list or screen, "2" a detail, "5" an action. */
	public static void log(Activity ctx, String path, String type) {
		Log.i(TAG, ctx.getLocalClassName() + " " + path + " type " + type);
	}

	public static void log(Activity ctx, String path, String type, String eventId) {
		Log.i(TAG, ctx.getLocalClassName() + " " + path + " type " + type + " event " + eventId);
	}

	public static void logEvent(Activity ctx, String name, Map<String, String> params) {
		Log.i(TAG, ctx.getLocalClassName() + " event " + name + " " + params);
	}

	public static void stopSession(Activity ctx) {
		Log.i(TAG, ctx.getLocalClassName() + " session stop");
	}

}
