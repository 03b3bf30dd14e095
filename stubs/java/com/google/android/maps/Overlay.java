/*
 * Stand-in for Overlay of the Google Maps v1 add-on, which cannot be had: something a MapView
 * draws over the map and offers taps to.
 */
package com.google.android.maps;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public abstract class Overlay {

	/** Sets the marker's bounds so that its bottom centre sits on the point it is drawn at. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		int w = marker.getIntrinsicWidth();
		int h = marker.getIntrinsicHeight();
		marker.setBounds(-w / 2, -h, w - w / 2, 0);
		return marker;
	}

	void draw(Canvas canvas, MapView map) {
	}

	/** A tap at view pixel (x, y); true when this overlay took it. */
	boolean onTap(float x, float y, MapView map) {
		// The add-on's onTap gets the tapped GeoPoint, not view pixels.
		return false;
	}

}
