/*
 * Describes one list row as a layout id plus the elements to fill in it. The nested adapter
 * inflates that layout for each position and applies every element's text, color, image,
 * background or image url to its view.
 */
package com.melvovio.app.utils;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvovio.app.utils.images.ImageLoader;

import java.util.List;

public class AppearanceObject{

	public String id;
	private List<ListviewElement> list;
	private int layoutid;

	public AppearanceObject(String id, List<ListviewElement> list, int layoutid){
		this.id = id;
		this.list = list;
		this.layoutid = layoutid;
	}

	public static class AppearanceAdapter extends ArrayAdapter{

		private LayoutInflater li;
		private List<AppearanceObject> list;

		public AppearanceAdapter(List list) {
			// App.act must be set before an adapter is built, because it supplies the context and
			// inflater.
			super(App.act, 0, list);
			this.list =list;
			li = App.act.getLayoutInflater();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AppearanceObject ao = (AppearanceObject) getItem(position);
			// A new view is inflated on every call, so convertView plays no part.
			View view = li.inflate(ao.layoutid, null);

			for(ListviewElement item:ao.list){
				// Text takes precedence over a drawable, and a textcolor of 0 keeps the layout's
				// color.
				if(item.text != null){
					((TextView)view.findViewById(item.resourceid)).setText(item.text);
					if(item.textcolor!=0)
						((TextView)view.findViewById(item.resourceid)).setTextColor(item.textcolor);
				}else if(item.image != null){
					((ImageView)view.findViewById(item.resourceid)).setImageDrawable(item.image);
				}

				if(item.background!=null){
					view.findViewById(item.resourceid).setBackgroundDrawable(item.background);
				}

				if(item.url!=null){
					// The url image is loaded after any drawable was set, with defaultimage passed
					// as well.
					new ImageLoader().DisplayImage(item.url, (ImageView) view.findViewById(item.resourceid), item.defaultimage);	
				}

				// An element with no text, drawable, url or background hides its view.
				if(item.image == null && item.url == null && item.text == null && item.background == null)
				{
					view.findViewById(item.resourceid).setVisibility(View.GONE);
				}
			}

			return view;
		}
	}
}
