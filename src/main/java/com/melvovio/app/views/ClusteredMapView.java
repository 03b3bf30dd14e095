package com.melvovio.app.views;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A MapView that shows rows (id, name, lat, lon) as markers, joining rows that lie close together
 * into one marker. A single marker's item has the row id as title and its name as snippet, and a
 * tap on it goes to the listener; a tap on a joined marker zooms in on its rows and parts them.
 */
public class ClusteredMapView extends MapView {

	/** A cell is this part of the span looked at. */
	private static final int CELLS = 8;

	private List<TCObject> points = new ArrayList<TCObject>();
	private OverlayItemOnTapListener listener;
	private Markers markers;

	public ClusteredMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Rows without a position get no marker. */
	public void putPoints(List<TCObject> rows) {
		points = new ArrayList<TCObject>();
		// has only checks presence. lat and lon must also parse as doubles, or
		// NumberFormatException is thrown here or in cluster.
		for (TCObject r : rows)
			if (r.has("lat") && r.has("lon"))
				points.add(r);
		cluster(points);
	}

	public void setOnTapListener(OverlayItemOnTapListener listener) {
		this.listener = listener;
	}

	/**
	 * Puts each point in the first group whose first point is less than a cell away in both
	 * directions, a cell being a part of the span of the given rows; one marker per group.
	 */
	private void cluster(List<TCObject> area) {
		double[] b = bounds(area);
		// Lats 50.0 to 50.8 give cellLat 0.1. With one point, or all at one spot, the span is 0
		// and every point gets its own group.
		double cellLat = (b[2] - b[0]) / CELLS, cellLon = (b[3] - b[1]) / CELLS;
		List<List<TCObject>> groups = new ArrayList<List<TCObject>>();
		// Every point is grouped, with cells sized from area. After a tap, area is the tapped
		// group, so the cells shrink and all markers are rebuilt finer.
		for (TCObject p : points) {
			List<TCObject> near = null;
			for (List<TCObject> g : groups) {
				// Only the group's first point is compared, so the grouping depends on the order
				// of points.
				if (Math.abs(coord(g.get(0), "lat") - coord(p, "lat")) < cellLat
						&& Math.abs(coord(g.get(0), "lon") - coord(p, "lon")) < cellLon) {
					near = g;
					break;
				}
			}
			if (near == null)
				groups.add(near = new ArrayList<TCObject>());
			near.add(p);
		}
		// The old overlay goes before the new one is added, so one set of markers shows. On the
		// first call markers is null and nothing is removed.
		getOverlays().remove(markers);
		markers = new Markers(groups);
		getOverlays().add(markers);
		postInvalidate();
	}

	private static double coord(TCObject p, String key) {
		return Double.parseDouble(p.get(key));
	}

	/** South, west, north and east edge of the rows. */
	private static double[] bounds(List<TCObject> rows) {
		// Starts inverted so the first row sets every edge. An empty list keeps these values.
		double[] b = { 90, 180, -90, -180 };
		for (TCObject p : rows) {
			b[0] = Math.min(b[0], coord(p, "lat"));
			b[1] = Math.min(b[1], coord(p, "lon"));
			b[2] = Math.max(b[2], coord(p, "lat"));
			b[3] = Math.max(b[3], coord(p, "lon"));
		}
		return b;
	}

	private static GeoPoint centre(double[] b) {
		// GeoPoint takes microdegrees: 52.37 becomes 52370000.
		return new GeoPoint((int) ((b[0] + b[2]) / 2 * 1E6), (int) ((b[1] + b[3]) / 2 * 1E6));
	}

	private class Markers extends ItemizedOverlay<OverlayItem> {

		private final List<List<TCObject>> groups;
		private final List<OverlayItem> items = new ArrayList<OverlayItem>();

		Markers(List<List<TCObject>> groups) {
			super(boundCenterBottom(getResources().getDrawable(R.drawable.pointer)));
			this.groups = groups;
			for (List<TCObject> g : groups) {
				// a joined marker has no id; its snippet tells how many rows it holds
				if (g.size() == 1)
					items.add(new OverlayItem(centre(bounds(g)), g.get(0).get("id"), g.get(0).get("name")));
				else
					items.add(new OverlayItem(centre(bounds(g)), null, String.valueOf(g.size())));
			}
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return items.get(i);
		}

		@Override
		public int size() {
			return items.size();
		}

		@Override
		protected boolean onTap(int index) {
			// items were built from groups in the same order, so index picks the matching group.
			List<TCObject> g = groups.get(index);
			if (g.size() == 1) {
				// listener must be set before a single marker is tapped.
				listener.onTap(items.get(index));
			} else {
				double[] b = bounds(g);
				// Also in microdegrees: a span of 0.1° is 100000.
				getController().zoomToSpan((int) ((b[2] - b[0]) * 1E6), (int) ((b[3] - b[1]) * 1E6));
				getController().animateTo(centre(b));
				cluster(g);
			}
			// Returning true consumes the tap.
			return true;
		}
	}
}
