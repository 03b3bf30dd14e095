/*
 * Describes a row by a layout id plus a map from view ids to texts, so each row can use a
 * different cell layout. The nested adapter inflates the row's celLayout, fills each mapped
 * TextView, and then sets the icon and arrow when that layout has them. Items that are not
 * TCListObject2 become Separator headers.
 */
package com.melvovio.app.utils;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.Separator;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list row with its own layout (celLayout): params maps view ids in it to their texts; img
 * goes to R.id.icon, arrow shows R.id.arrow.
 */
public class TCListObject2 {

	public String id;
	/**
	 * Starts empty so setField works after the no-argument constructor. The full constructor
	 * replaces the map with the caller's.
	 */
	public HashMap<Integer, String> params = new HashMap<Integer, String>();
	public int celLayout;
	public int defaultImage;
	public Drawable defaultDrawable;
	public String img;
	/**
	 * Defaults to false, unlike TCListObject, where the arrow is shown by default.
	 */
	public boolean arrow;
	public Date time;

	public TCListObject2() {
	}

	public TCListObject2(String id, HashMap<Integer, String> params, int celLayout, int defaultImage, String img, boolean arrow) {
		this.id = id;
		this.params = params;
		this.celLayout = celLayout;
		this.defaultImage = defaultImage;
		this.img = img;
		this.arrow = arrow;
	}

	public void setField(int viewId, String text) {
		params.put(viewId, text);
	}

	/** Shows TCListObject2 rows in their own layouts and Strings as section headers. */
	public static class TCListObjectAdapter2 extends ArrayAdapter {

		private ImageLoader il = new ImageLoader();

		public TCListObjectAdapter2(List items) {
			super(App.act, 0, items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			if (o.getClass() != TCListObject2.class) return new Separator(o.toString());
			TCListObject2 t = (TCListObject2) o;
			View v = LayoutInflater.from(App.act).inflate(t.celLayout, parent, false);
			for (Map.Entry<Integer, String> e : t.params.entrySet()) {
				TextView tv = (TextView) v.findViewById(e.getKey());
				// A null value hides its view. Each key targets its own view, so the map's order
				// does not matter.
				if (e.getValue() == null) tv.setVisibility(View.GONE);
				else tv.setText(e.getValue());
			}
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// A layout without an icon or an arrow is allowed, because these null checks skip the
			// missing view.
			if (icon != null) {
				if (t.img == null && t.defaultDrawable == null && t.defaultImage <= 0) icon.setVisibility(View.GONE);
				else {
					// defaultDrawable is shown first, and 0 is then passed so ImageLoader does not
					// replace it with defaultImage. With img null, FastImageLoader records the
					// null binding and returns, which leaves the default in place.
					if (t.defaultDrawable != null) icon.setImageDrawable(t.defaultDrawable);
					il.DisplayImage(t.img, icon, t.defaultDrawable != null ? 0 : t.defaultImage);
				}
			}
			View arrow = v.findViewById(R.id.arrow);
			if (arrow != null) arrow.setVisibility(t.arrow ? View.VISIBLE : View.GONE);
			return v;
		}
	}
}
