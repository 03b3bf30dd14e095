/*
 * Stand-in for MapController of the Google Maps v1 add-on, which cannot be had: moves and zooms
 * its MapView (at once, without animation).
 */
package com.google.android.maps;

public class MapController {

	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.postInvalidate();
	}

	/**
	 * Returns nothing; the add-on's setZoom returns the new zoom.
	 */
	public void setZoom(int zoom) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, zoom));
		map.spanLat = -1;
		map.postInvalidate();
	}

	/** Zooms so that the spans fit in the view; fitted once the view has its size. */
	public void zoomToSpan(int latSpanE6, int lonSpanE6) {
		map.spanLat = latSpanE6;
		map.spanLon = lonSpanE6;
		map.postInvalidate();
	}

}
