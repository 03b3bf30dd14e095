/*
 * Stand-in for MapActivity of the Google Maps v1 add-on, which cannot be had: a plain Activity
 * that hosts a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	/** Whether the screen shows route information. */
	protected abstract boolean isRouteDisplayed();

}
