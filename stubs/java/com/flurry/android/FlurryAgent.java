/*
 * Stand-in for the Flurry analytics agent, which cannot be had: it writes each session and event
 * to the log instead of sending it.
 */
package com.flurry.android;

import java.util.HashMap;
import java.util.Map;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	/** Start times of the timed events still running, by name. */
	private static final Map<String, Long> timed = new HashMap<String, Long>();

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "session start " + context.getClass().getSimpleName() + " key " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "session end " + context.getClass().getSimpleName());
	}

	public static synchronized void logEvent(String name, Map<String, String> params, boolean isTimed) {
		if (isTimed)
			timed.put(name, System.currentTimeMillis());
		Log.i(TAG, "event " + name + " " + params + (isTimed ? " (timed)" : ""));
	}

	public static synchronized void endTimedEvent(String name) {
		Long start = timed.remove(name);
		Log.i(TAG, "event end " + name + (start == null ? "" : " after " + (System.currentTimeMillis() - start) + " ms"));
	}

}
