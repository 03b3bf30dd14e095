/*
 * Loads news rows from the local database and lists them newest first, each showing its title, a
 * relative age and its text. Rows come from the "venueid" extra if present, otherwise the "appid"
 * extra, otherwise the current event id. NewsAdapter renders the list. A tap passes the row's id
 * to NewsDetail. When App.typeid is "4", the bus layout is used and a styled title bar is built
 * from the "title" extra.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class News extends TCListActivity {
	List<TCObject> items;
	List<TCListObject> listitems;

	public void onCreate(Bundle savedInstanceState) {
		if (App.typeid.equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);
		// The venue filter takes priority over the app filter. The current event is used only when
		// neither extra was passed.
		if (getIntent().hasExtra("venueid")) {
			items = DB.getListFromDb("news", "venueid", getIntent()
					.getStringExtra("venueid"), "datum DESC");
		} else if (getIntent().hasExtra("appid")) {
			items = DB.getListFromDb("news", "appid", getIntent()
					.getStringExtra("appid"), "datum DESC");
		} else {
			items = DB.getListFromDb("news", "eventid", App.curEventId,
					"datum DESC");
		}

		listitems = new ArrayList<TCListObject>();

		if (App.typeid.equals("4")) {
			UI.setTitle("img");
			// The title is recased so "MY NEWS" becomes "My news". This needs a non-empty "title"
			// extra, because substring(0, 1) throws on an empty string.
			String title = getIntent().getStringExtra("title");
			UI.setText(
					R.id.name,
					title.substring(0, 1).toUpperCase()
							+ title.substring(1).toLowerCase());
			TextView n = (TextView) findViewById(R.id.name);
			// Subtracting 0x22000000 lowers the alpha byte of the title colour, making
			// the bar more transparent; an alpha below 0x22 wraps around.
			n.setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
			n.setTextColor(LO.titleFontColor);
		}

		for (TCObject tco : items) {
			String datum = tco.get("datum");

			// The pattern has a quoted literal space between the date and time parts, matching
			// stored values such as "yyyy-MM-dd HH:mm:ss".
			SimpleDateFormat df = new SimpleDateFormat(
					"yyyy-MM-dd' 'HH:mm:ss");
			// If parsing fails, startDate keeps the current time, so the relative age is computed
			// from this moment.
			Date startDate = new Date();
			try {
				startDate = df.parse(datum);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The image column falls back to "default" when the row has none.
			listitems.add(new TCListObject(tco.get("id"), tco.get("title"),
					Converter.dateToTimeAgo(startDate), tco.get("txt"), tco
							.get("image", "default")));
		}
		// When the list is empty, no adapter is set; only the empty container and the uppercased
		// message are shown.
		if (items.size() == 0) {
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getString(R.string.noitemsnews)
					.toUpperCase());
		} else
			setListAdapter(new NewsAdapter(listitems, getListView(),
					R.drawable.default_news));
	}

	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions map straight into listitems, because the adapter was built from the same list
		// with no header rows.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, NewsDetail.class);
			Bundle b = new Bundle();
			TCListObject tco = ((TCListObject) o);
			b.putString("id", tco.getId() + "");
			intent.putExtras(b);
			startActivity(intent);
		}
	}

	/**
	 * Binds TCListObject items to inflated cell_newsitem rows. It uses one ImageLoader for all
	 * rows and a Holder per cell to cache view lookups.
	 */
	public static class NewsAdapter extends ArrayAdapter {
		private LayoutInflater mInflater;
		private int defaultImage;
		private ImageLoader imageLoader;

		public NewsAdapter(List arrayList, ListView listView,
				int defaultImageResourceId) {
			// The layout resource is 0 because getView inflates its own cells and never calls the
			// superclass getView.
			super(App.act, 0, arrayList);
			mInflater = LayoutInflater.from(App.act);
			imageLoader = new ImageLoader();
			defaultImage = defaultImageResourceId;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);

			if (o.getClass() == TCListObject.class) {
				Holder holder;

				TCListObject tlo = (TCListObject) getItem(position);

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.cell_newsitem,
							null);

					holder = new Holder();
					holder.text = (TextView) convertView
							.findViewById(R.id.text);
					holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
					holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
					holder.icon = (ImageView) convertView
							.findViewById(R.id.icon);
					holder.arrow = (ImageView) convertView
							.findViewById(R.id.arrow);

					convertView.setTag(holder);
				} else {
					// If a recycled view's tag is not a Holder, the cast throws, and a fresh cell
					// is inflated and tagged in its place.
					try {
						holder = (Holder) convertView.getTag();
					} catch (Exception e) {
						convertView = mInflater.inflate(R.layout.cell_newsitem,
								null);

						holder = new Holder();
						holder.text = (TextView) convertView
								.findViewById(R.id.text);
						holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
						holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
						holder.icon = (ImageView) convertView
								.findViewById(R.id.icon);
						holder.arrow = (ImageView) convertView
								.findViewById(R.id.arrow);

						convertView.setTag(holder);
					}
				}

				try {
					// A null text hides the text view; a recycled cell shows it again for an item
					// with text.
					if (tlo.getText() == null) {
						holder.text.setVisibility(View.GONE);
					} else {
						holder.text.setVisibility(View.VISIBLE);
						holder.text.setText(tlo.getText());
						holder.text.setSingleLine(false);
					}

					// defaultImage is handed to the loader as the fallback resource for this
					// cell's icon.
					if (tlo.getImg() != null)
						imageLoader.DisplayImage(tlo.getImg(), holder.icon,
								defaultImage);
					holder.sub1.setText(tlo.getSub1());
					holder.sub2.setText(tlo.getSub2());
				} catch (Exception e) {
					Log.d("MelvoVio",
							"CRASH class: "
									+ convertView.getTag().getClass());
				}

				return convertView;
			} else {
				// Items of any other class get an empty placeholder View, so the list still has a
				// row at that position.
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				return new View(App.act);
			}
		}

		/**
		 * Inflating a cell fills this holder once, so a recycled cell skips the findViewById
		 * lookups.
		 */
		private static class Holder {
			TextView text;
			TextView sub1;
			TextView sub2;
			ImageView icon;
			ImageView arrow;
		}

	}
}
