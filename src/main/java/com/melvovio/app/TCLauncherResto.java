/*
 * Shows the launcher entries of one venue as swipeable pages of up to nine grid cells each.
 * setupViewpager reads the venue id from the intent and stores it in App.curVenueId and the id
 * field. It styles the screen and counts the venue's launchers other than module type 15 to size
 * the pager, then installs ViewPagerAdapter. Each time the pager builds a page, instantiateItem
 * calls fillLauncher for that page, which replaces the shared tabs list, and only then creates a
 * TCLauncherAdapter over that list. Each cell starts the intent built by getIntent.
 */
package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherResto extends TCActivity {

	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		setupViewpager();
	}

	public void setupViewpager() {
		// The id extra keys the venue lookup and both launcher queries; fillLauncher reads the
		// field again when pages are built.
		id = getIntent().getStringExtra("id");
		App.curVenueId = id;
		TCObject current = DB.getObject("venues", "id", id);
		findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);

		// With no launcher background image, the plain colour goes on the main view; otherwise the
		// image goes on the screen view.
		if (LO.launcherBackground == null) {
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		} else
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);

		UI.setTitle(current.get("name"));
		
		double d = DB.getSize("launchers", "venueid", id);
		// escape quotes so the id cannot break out of the SQL literal
		String safeId = String.valueOf(id).replace("'", "''");
		// The count uses the same filter as fillLauncher so both agree on the item total; dividing
		// by 9.0 keeps the fraction, e.g. 20 items give 2.222...
		double k = DB.getQueryFromDb("SELECT * FROM launchers WHERE venueid == '" + safeId + "' AND moduletypeid != '15'").size() / 9.0;
		
		// The digits after the decimal point in the string form of k show whether a partial page
		// remains: 18 items give "2.0", so q is 0 and there are 2 pages; 20 items give "2.222...",
		// so q > 0 and the count rounds up to 3.
		long q = Long.parseLong(("" + k).split("\\.")[1]);

		int aantalpages = (int) k;
		if (q > 0)
			aantalpages++;

		findViewById(R.id.header).setVisibility(View.GONE);

		ViewPagerAdapter awesomeAdapter = new ViewPagerAdapter(aantalpages);
		ViewPager awesomePager = (ViewPager) findViewById(R.id.viewerpager);
		awesomePager.setAdapter(awesomeAdapter);
	}

	/**
	 * Rebuilds tabs with the items of one page, positions page*9 to page*9+8 of the ordered list;
	 * page 1 covers indices 9 to 17. A new list is assigned rather than cleared, so adapters built
	 * for other pages keep their own items.
	 */
	private void fillLauncher(int page) {
		tabs = new ArrayList<TCLauncherItem>();

		// escape quotes so the id cannot break out of the SQL literal
		String safeId = String.valueOf(id).replace("'", "''");
		// Adding +0 to order_value makes SQLite sort it as a number, so 10 comes after 9 rather
		// than after 1.
		List<TCObject> list = DB.getQueryFromDb("SELECT * FROM launchers WHERE venueid == '" + safeId + "' AND moduletypeid != '15' ORDER BY order_value +0 ASC");

		for (int ii = page * 9; ii < list.size() && ii < (page+1) * 9; ii++) {
			TCObject tco = list.get(ii);

			int moduletypeid = Integer.parseInt(tco.get("moduletypeid"));
			Intent i = getIntent(moduletypeid, tco);

			if (i != null) {
				String url = "";
				int resid = R.drawable.icon;

				if (tco.get("icon") != null) {
					String u = tco.get("icon");

					if (u.contains("http://")) {
						url = u;
					} else if (u.contains("upload")) {
						url = "http://admin.example/" + u;
					} else {
						try {
							// getIdentifier returns 0 when no drawable has this name.
							resid = getResources().getIdentifier(u, "drawable", "com.melvovio.app");
						} catch (Exception e) {
						}
					}
				}

				tabs.add(new TCLauncherItem(tco.get("title"), url, resid, i));
			}

		}

	}

	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();

	/**
	 * Builds the launch intent for a launcher item, with its title and, for
	 * module type 41, the group id and display type
	 *
	 * @param moduletypeid module type of the launcher item
	 * @param tco launcher DB object
	 * @return intent to go
	 */
	public Intent getIntent(int moduletypeid, TCObject tco) {
		// LauncherUtil builds the base intent from the row; the title extra is added for every
		// module type.
		Intent intent = LauncherUtil.getIntent(tco);
		intent.putExtra("title", tco.get("title"));

		// Module type 41 also gets the row's groupid as its id extra, plus its displaytype.
		if (moduletypeid == 41) {
			intent.putExtra("id", tco.get("groupid"));
			intent.putExtra("displaytype", tco.get("displaytype"));
		}
		return intent;
	}

	//
	// 	MENUBUTTONS
	//
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {

		/**
		 * The adapter is backed by whatever list tabs holds right now, so fillLauncher must run
		 * before each construction.
		 */
		public TCLauncherAdapter() {
			super(TCLauncherResto.this, 0, tabs);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		/**
		 * With every position disabled, the grid itself handles no item clicks or selection;
		 * launching is done by the listener each cell gets in getView.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			final TCLauncherItem t = getItem(position);
			FastImageLoader il = new FastImageLoader();

			// A new cell is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.cell_launcher, null);

			rowView.findViewById(R.id.icon).setMinimumWidth(150);
			rowView.findViewById(R.id.icon).setMinimumHeight(150);

			// An empty url marks an icon from app resources; otherwise the image is fetched by the
			// loader.
			if (t.getIconurl().equals("")) {
				((ImageView) rowView.findViewById(R.id.icon)).setImageResource(t.defaulticon);
			} else {
				il.DisplayImage(t.getIconurl(), (ImageView) rowView.findViewById(R.id.icon));
			}

			TextView tv = (TextView) rowView.findViewById(R.id.text);
			tv.setText(t.getText());
			tv.setTextColor(LO.launcherTextColor);
			rowView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Failures to start, such as no activity matching the intent, are printed and
					// ignored so the launcher stays open.
					try {
						startActivity(t.getIntent());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			return rowView;
		}

	}

	// launcher item
	private class TCLauncherItem {

		/**
		 * iconurl is empty when the icon comes from the defaulticon resource id.
		 */
		private String text, iconurl;
		private Intent intent;
		private int defaulticon;

		public TCLauncherItem(String text, String iconurl, int defaulticon, Intent intent) {
			this.text = text;
			this.iconurl = iconurl;
			this.intent = intent;
			this.defaulticon = defaulticon;
		}

		public String getText() {
			return text;
		}

		public String getIconurl() {
			return iconurl;
		}

		public Intent getIntent() {
			return intent;
		}

	}

	// ViewPager adapter.
	private class ViewPagerAdapter extends PagerAdapter {

		/**
		 * Fixed when setupViewpager creates the adapter.
		 */
		int aantalpages;

		public ViewPagerAdapter(int aantalpages) {
			super();
			
			this.aantalpages = aantalpages;
		}

		@Override
		public int getCount() {
			return aantalpages;
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = ((ViewPager) collection);

			View view = getLayoutInflater().inflate(R.layout.tclauncher, null);

			// The indicator row lives in the activity layout, not in the page, so every page build
			// redraws it. It is hidden for a single page; otherwise it is refilled with one dot
			// per page, the first using the selected drawable.
			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);

			if (aantalpages == 1) {
				lin.setVisibility(View.GONE);
			} else {
				lin.removeAllViews();
				for (int i = 0; i < aantalpages; i++) {
					ImageView temp = new ImageView(TCLauncherResto.this);
					if (i == 0)
						temp.setImageResource(R.drawable.pager_sel_paars);
					else
						temp.setImageResource(R.drawable.pager_def_paars);
					
					lin.addView(temp);
				}
			}

			// fillLauncher must run before the adapter is created, because the adapter takes the
			// tabs list at construction.
			fillLauncher(position);
			((GridView) view.findViewById(R.id.grid)).setAdapter(new TCLauncherAdapter());

			viewPager.addView(view);

			return view;
		}

		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = (View) object;

			// Pairs with addView in instantiateItem.
			viewPager.removeView(view);

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			View _view = (View) object;
			// The object returned by instantiateItem is the page view itself, so an identity check
			// is enough.
			return view == _view;
		}

		@Override
		public void finishUpdate(View arg0) {

		}

		@Override
		public Parcelable saveState() {
			// No state is kept; pages are rebuilt from the database.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {

		}

	}

}
