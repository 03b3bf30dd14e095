package com.melvovio.app.views;

import com.google.android.maps.OverlayItem;

/**
 * Told of a tap on a single marker of a ClusteredMapView.
 */
public interface OverlayItemOnTapListener {

	/**
	 * Given the tapped marker's OverlayItem, which carries its title and point.
	 */
	void onTap(OverlayItem item);
}
