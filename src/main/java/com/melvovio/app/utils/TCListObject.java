/*
 * Holds the strings and flags of one list row, and its nested adapter turns a mixed list into
 * views. Each longer constructor calls a shorter one and then sets its extra field, so the
 * defaults (arrow shown, no default resource) hold unless a constructor overrides them. The
 * adapter inflates cell_tcobject for each TCListObject. Any other item becomes a Separator built
 * from its toString, which is how section headers enter the list.
 */
package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.Separator;

import java.util.List;

/**
 * A list row: id, text, up to three sub lines, an image URL with its default image and an arrow.
 * Strings are kept as passed (callers compare them with ==).
 */
public class TCListObject {

	/**
	 * The initializer binds only to sub3. id, text, sub1, sub2, img and imgname start null, and
	 * the adapter hides a text view whose value is null.
	 */
	private String id, text, sub1, sub2, sub3 = "", img, imgname;
	private int defaultresource;
	/**
	 * Starts true, so constructors without an arrow argument show the arrow.
	 */
	private boolean arrow = true;
	/**
	 * Set by callers. The adapter paints such a row with ui_premium wherever it sits.
	 */
	public boolean ispremium;

	public TCListObject() {
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img) {
		this.id = id;
		this.text = text;
		this.sub1 = sub1;
		this.sub2 = sub2;
		this.img = img;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img, int defaultresource) {
		this(id, text, sub1, sub2, img);
		this.defaultresource = defaultresource;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img, boolean arrow) {
		this(id, text, sub1, sub2, img);
		this.arrow = arrow;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String img, int defaultresource, boolean arrow) {
		this(id, text, sub1, sub2, img, defaultresource);
		this.arrow = arrow;
	}

	public TCListObject(String id, String text, String sub1, String sub2, String sub3, String img, int defaultresource) {
		this(id, text, sub1, sub2, img, defaultresource);
		this.sub3 = sub3;
	}

	/** Takes the values of the given columns of o; a null key leaves that value null. */
	public TCListObject(TCObject o, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey) {
		// The static get can run inside this(...) because it needs no instance.
		this(get(o, idKey), get(o, textKey), get(o, sub1Key), get(o, sub2Key), get(o, imgKey));
	}

	public TCListObject(TCObject o, String idKey, String textKey, String sub1Key, String sub2Key, String imgKey, boolean arrow) {
		this(o, idKey, textKey, sub1Key, sub2Key, imgKey);
		this.arrow = arrow;
	}

	/**
	 * A null key gives null without reading o. A key that is absent from o also gives null,
	 * through TCObject.get.
	 */
	private static String get(TCObject o, String key) {
		return key == null ? null : o.get(key);
	}

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSub1() {
		return sub1;
	}

	public void setSub1(String sub1) {
		this.sub1 = sub1;
	}

	public String getSub2() {
		return sub2;
	}

	public String getSub3() {
		return sub3;
	}

	public void setSub3(String sub3) {
		this.sub3 = sub3;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	/** Name of the cached image file. */
	public void setImgname(String imgname) {
		this.imgname = imgname;
	}

	public int getDefaultresource() {
		return defaultresource;
	}

	public boolean showArrow() {
		return arrow;
	}

	public void setArrow(boolean arrow) {
		this.arrow = arrow;
	}

	/**
	 * Shows TCListObjects in cell_tcobject and Strings as section headers. With countpremium, the
	 * rows up to that position (after the premium header at 0) are the premium section.
	 */
	public static class TCListObjectAdapter extends ArrayAdapter {

		/**
		 * countpremium is -1 from the short constructor, and position <= -1 never holds, so in
		 * that case no row is premium by position.
		 */
		private int defaultRes, countpremium;
		private ImageLoader il = new ImageLoader();

		public TCListObjectAdapter(List items, int defaultRes) {
			this(items, defaultRes, -1);
		}

		public TCListObjectAdapter(List items, int defaultRes, int countpremium) {
			super(App.act, 0, items);
			this.defaultRes = defaultRes;
			this.countpremium = countpremium;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			// The exact class is compared, so a subclass would be shown as a header. A new view is
			// inflated on each call, and convertView is not reused.
			if (o.getClass() != TCListObject.class) return new Separator(o.toString());
			TCListObject t = (TCListObject) o;
			View v = LayoutInflater.from(App.act).inflate(R.layout.cell_tcobject, parent, false);
			text(v, R.id.text, t.text);
			text(v, R.id.sub1, t.sub1);
			text(v, R.id.sub2, t.sub2);
			// The row's own default wins when it is positive, otherwise the adapter's default
			// applies.
			int def = t.defaultresource > 0 ? t.defaultresource : defaultRes;
			ImageView icon = (ImageView) v.findViewById(R.id.icon);
			// img null hides the icon. An empty img hides it too when there is no default, and
			// otherwise shows the default tinted with placeholderOverlayColor. A URL shows the
			// default at once and then loads the image.
			if (t.img == null || (t.img.length() == 0 && def <= 0)) icon.setVisibility(View.GONE);
			else if (t.img.length() == 0) icon.setImageDrawable(UI.getColorOverlay(def, LO.placeholderOverlayColor));
			else il.DisplayImage(t.img, icon, def);
			v.findViewById(R.id.arrow).setVisibility(t.arrow ? View.VISIBLE : View.GONE);
			// With countpremium 3, position 0 is the premium header and returns earlier as a
			// Separator, so positions 1 to 3 get the premium background.
			if (t.ispremium || position <= countpremium) v.setBackgroundResource(R.color.ui_premium);
			return v;
		}

		private static void text(View v, int id, String s) {
			TextView tv = (TextView) v.findViewById(id);
			// Any non-null string, an empty one included, is shown as it is.
			if (s == null) tv.setVisibility(View.GONE);
			else tv.setText(s);
		}
	}
}
