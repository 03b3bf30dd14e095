/*
 * Stand-in for MapView of the Google Maps v1 add-on, which cannot be had. It fetches and draws no
 * map tiles: on a plain ground it draws its overlays' markers where the Web Mercator projection of
 * its centre and zoom puts them, shows the built-in zoom buttons and hands taps to the overlays.
 */
package com.google.android.maps;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ZoomControls;

public class MapView extends ViewGroup {

	static final int MIN_ZOOM = 1;
	static final int MAX_ZOOM = 21;

	private static final int GROUND = 0xFFE8E4D8;

	/** Callers also add overlays from background threads while the view draws. */
	private final List<Overlay> overlays = new CopyOnWriteArrayList<Overlay>();
	private final MapController controller = new MapController(this);
	private ZoomControls zoomControls;

	GeoPoint center = new GeoPoint(0, 0);
	int zoom = MIN_ZOOM;
	/** A span asked for by zoomToSpan, in microdegrees, still to be fitted; spanLat -1 if none. */
	int spanLat = -1;
	int spanLon;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public void setBuiltInZoomControls(boolean on) {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom + 1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				public void onClick(View v) {
					controller.setZoom(zoom - 1);
				}
			});
			addView(zoomControls);
		}
		zoomControls.setVisibility(on ? VISIBLE : GONE);
	}

	/** The street view layer outlines roads on the map tiles, which this stand-in does not draw. */
	public void setStreetView(boolean on) {
	}

	/** Where the point is, in pixels of this view. */
	Point toPixels(GeoPoint p) {
		double world = 256.0 * (1 << zoom);
		return new Point((int) Math.round(getWidth() / 2.0 + (x(p) - x(center)) * world),
				(int) Math.round(getHeight() / 2.0 + (y(p) - y(center)) * world));
	}

	/** Web Mercator x and y of a point, 0 to 1 across the world. */
	private static double x(GeoPoint p) {
		return p.getLongitudeE6() / 360e6 + 0.5;
	}

	private static double y(GeoPoint p) {
		double sin = Math.sin(Math.toRadians(p.getLatitudeE6() / 1e6));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	/** Takes the highest zoom at which the asked span fits in the view, once the view has a size. */
	private void fitSpan() {
		if (spanLat < 0 || getWidth() == 0)
			return;
		// north-south distances grow by 1/cos(latitude) in this projection
		double stretch = 1 / Math.cos(Math.toRadians(center.getLatitudeE6() / 1e6));
		zoom = MAX_ZOOM;
		while (zoom > MIN_ZOOM && (spanLon / 360e6 * 256 * (1 << zoom) > getWidth()
				|| spanLat * stretch / 360e6 * 256 * (1 << zoom) > getHeight()))
			zoom--;
		spanLat = -1;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measureChildren(widthMeasureSpec, heightMeasureSpec);
	}

	/** The zoom buttons sit at the bottom centre. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int left = (r - l - child.getMeasuredWidth()) / 2;
			child.layout(left, b - t - child.getMeasuredHeight(), left + child.getMeasuredWidth(), b - t);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fitSpan();
		canvas.drawColor(GROUND);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this);
	}

	/**
	 * A drag never pans the map here, unlike the add-on's view; only a lifted finger counts, as a
	 * tap.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fitSpan();
			for (int i = overlays.size() - 1; i >= 0; i--)
				if (overlays.get(i).onTap(event.getX(), event.getY(), this))
					break;
		}
		return true;
	}

}
