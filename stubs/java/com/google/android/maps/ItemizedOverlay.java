/*
 * Stand-in for ItemizedOverlay of the Google Maps v1 add-on, which cannot be had: draws one marker
 * per item and hands a tap on a marker to onTap(index).
 */
package com.google.android.maps;

import java.util.ArrayList;
import java.util.List;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	private final Drawable marker;
	private List<Item> items = new ArrayList<Item>();

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** Reads the items again: size() of them, each from createItem(i). */
	protected final void populate() {
		// a new list, so that drawing on the UI thread never sees one half filled
		List<Item> read = new ArrayList<Item>();
		for (int i = 0; i < size(); i++)
			read.add(createItem(i));
		items = read;
	}

	/** A tap on the item at index; true when handled. */
	protected boolean onTap(int index) {
		return false;
	}

	/**
	 * Every item gets the same marker and no shadow, unlike the add-on, which also draws shadows.
	 */
	@Override
	void draw(Canvas canvas, MapView map) {
		for (Item item : items) {
			Point p = map.toPixels(item.getPoint());
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean onTap(float x, float y, MapView map) {
		// the last item is drawn on top, so it is the first one asked
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = map.toPixels(items.get(i).getPoint());
			if (marker.getBounds().contains((int) x - p.x, (int) y - p.y))
				return onTap(i);
		}
		return false;
	}

}
