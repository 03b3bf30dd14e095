/*
 * Shows one level of a group tree read from the local DB: the children of the group named by the
 * "id" extra, or of the root group whose parentid is "0". onCreate fills the shared content list
 * with sub-groups followed by items linked through groupitems, tagging each with its source table.
 * It then shows one of three views: a paged slider, a searchable list or a thumbnail grid. A tap
 * on a catalog row opens a detail screen, and a tap on a non-empty group opens another Catalog one
 * level down. The slider markers, list rows and search filter all read content.
 */
package com.melvovio.app.restoflavor.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Implements OnPageChangeListener so onPageSelected can keep the marker row under the slider in
 * step with the current page.
 */
public class Catalog extends TCActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Sub-groups first, then linked items, each carrying a "table" var that tells the click
	 * handlers how to route it; filled once in onCreate and read by every view mode and by the
	 * search filter.
	 */
	List<TCObject> content;
	boolean lastchild = false;
	/**
	 * True while the search bar is shown; only search() flips it.
	 */
	boolean searchVisi = false;
	/**
	 * Orders by order_value and then by name, both compared as strings, with missing values read
	 * as "0"; as strings, "10" sorts before "9".
	 */
	public static Comparator<TCObject> sort = new Comparator<TCObject>() {
        @Override
	    public int compare(TCObject object1, TCObject object2) {
	    	int res = object1.get("order_value", "0").compareTo(object2.get("order_value", "0"));	    	
	    	if(res == 0) res = object1.get("name", "0").compareTo(object2.get("name", "0"));
	    	return res;	            
	    }
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_catalog);
		super.onCreate(savedInstanceState);
		

		String type = "";
		TCObject parent;
		// With an "id" extra that group is shown; without one, the group whose parentid is "0" is
		// used as the root.
		if (getIntent().hasExtra("id")) {
			String id = getIntent().getStringExtra("id");
			parent = DB.getObject("groups", "id", id);
		} else {
			parent = DB.getObject("groups", "parentid", "0");
		}
		// The group's own displaytype picks the view mode, but a "displaytype" extra in the intent
		// overrides it.
		type = parent.get("displaytype");
		if(getIntent().hasExtra("displaytype"))
			type = getIntent().getStringExtra("displaytype");

		
		String parentid = parent.get("id");
		
		// Direct sub-groups, ordered by name in the query, are tagged "group" so click handlers
		// treat them as groups rather than catalog entries.
		content = DB.getListFromDb("groups", "parentid", parentid, "name");
		for (int i = 0, len = content.size(); i < len; i++) {
			content.get(i).vars.put("table", "group");
		}

		// Each groupitems row names a table and an id; the referenced row is fetched from that
		// table, tagged with the table name and appended after the sub-groups.
		List<TCObject> groupitems = DB.getListFromDb("groupitems","groupid", parentid, "name");
		for (TCObject grp : groupitems) {
			TCObject cat = DB.getObject(grp.get("itemtable"), "id", grp.get("itemid"));
			cat.vars.put("table", grp.get("itemtable"));
			content.add(cat);
		}
		
		// "menu" and "slider" both open the slider in menu mode, and "team" opens it in team mode
		// so catalog taps go to TeamDetail; any other type leaves every view hidden.
		if(type.equals("menu") || type.equals("slider"))
			showSlider("menu");
		else if(type.equals("list"))
			showMenu("list");
		else if(type.equals("thumbs"))
			showThumbs();
		else if(type.equals("team"))
			showSlider("team");
	}
	
	/**
	 * Builds one list row per content entry and wires the search box; displaytype is captured by
	 * the click handler to choose TeamDetail or CatalogDetail for catalog rows.
	 */
	public void showMenu(final String displaytype) {
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);

		EditText filterText = (EditText) findViewById(R.id.search_box);
		// Each edit rebuilds the list adapter from content through filterTextWatcher.
		filterText.addTextChangedListener(filterTextWatcher);
		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

	        @Override
	        public void onFocusChange(View v, boolean hasFocus) {

	            // Focus decides the keyboard: losing focus hides it and gaining focus shows it,
	            // which is what the clearFocus and requestFocus calls in search() rely on.
	            if (!hasFocus) {
	                InputMethodManager imm = (InputMethodManager)getSystemService( Context.INPUT_METHOD_SERVICE);
	                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	            }
	            else{
	            	InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	            	imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	            }
	        }
	    });

		List<TCListObject2> tclo = new ArrayList<TCListObject2>();
		
		for (TCObject to : content) {
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			// The label joins prefix, name, price and unit when present; for example prefix "No.",
			// name "Soup", price "4.50" and unit "EUR" give "No. Soup4.50 EUR".
			String name = "";
			if(to.has("prefix")) { name += to.get("prefix") + " "; }
			if(to.has("name")) { name += to.get("name"); }
			if(to.has("price")) { name += to.get("price") + " "; }
			if(to.has("unit")) { name += to.get("unit"); }
			
			map.put(R.id.text, name);
			
			// list ids carry the source table as "id:table"
			tclo.add(new TCListObject2(to.get("id")+":"+to.get("table"), map, R.layout.resto_cell_singleline, 0, null, true));
		}
		
		ListView lv = (ListView) findViewById(R.id.list);
		lv.setAdapter(new TCListObject2.TCListObjectAdapter2(tclo));
		lv.setVisibility(View.VISIBLE);

		
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				TCListObject2 to = (TCListObject2) parent.getAdapter().getItem(position);
				
				// The row key is "id:table"; index 1 is the source table and index 0 the row id.
				String table = to.id.split(":")[1];
				String id = to.id.split(":")[0];
				Intent intent;
				// A catalog row goes to a detail screen; any other table is handled as a group.
				if (table.equalsIgnoreCase("catalog") && displaytype.equals("team"))
					intent = new Intent(Catalog.this, TeamDetail.class).putExtra("title", "Detail");
				
				else if (table.equalsIgnoreCase("catalog")) 
					intent = new Intent(Catalog.this, CatalogDetail.class).putExtra("title", "Detail");
				
				else {
					// A group opens a new Catalog, titled with the row label, only if it has
					// linked items or sub-groups; a group with neither ignores the tap.
					int size = DB.getSize("groupitems", "groupid", id);
					size += DB.getSize("groups", "parentid", id);
					if (size == 0)
						return;
					else
						intent = new Intent(Catalog.this, Catalog.class).putExtra("title", to.params.get(R.id.text));
				}
				// Every target screen reads the row from the "id" extra.
				intent.putExtra("id", id);
				startActivity(intent);
				
			}
		});
	}
	/**
	 * Toggles the search bar from a click. Hiding it clears the text, which through the watcher
	 * resets the list to all entries, and drops focus so the keyboard closes. Showing it requests
	 * focus so the keyboard opens.
	 */
	public void search(View v) {
		
		EditText tv = (EditText)findViewById(R.id.search_box);
		View search = findViewById(R.id.search);
		if(searchVisi) {
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}
	
	/**
	 * Shows the pager over content and adds one marker image per entry, with the first marker
	 * active. Markers are only added here, so their count matches content.size(), which
	 * onPageSelected relies on when it indexes them by page.
	 */
	public void showSlider(final String displaytype) {
		findViewById(R.id.vpcontainer).setVisibility(View.VISIBLE);

		final ViewPager vp = (ViewPager) findViewById(R.id.vp);
		final CatalogViewpageAdapter adapter = new CatalogViewpageAdapter(content,displaytype);
		vp.setAdapter(adapter);
		vp.setOnPageChangeListener(this);
		
		LinearLayout markers = (LinearLayout)findViewById(R.id.markers);
		for (int i = 0, len = content.size(); i < len; i++) {
			ImageView iv = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 2;
			lp.rightMargin = 2;
			iv.setLayoutParams(lp);
			iv.setBackgroundDrawable(getResources().getDrawable(
					i == 0 ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
			markers.addView(iv);
		}
	}

	

	
	/**
	 * With no entries it shows the empty-state panel; otherwise it fills a grid of thumbnails, and
	 * tapping one opens Gallery with that entry's imageurl, id and name.
	 */
	public void showThumbs() {
		if (content.size() == 0) {
			UI.show(R.id.empty);
			((ImageView)findViewById(R.id.emptyicon)).setImageResource(R.drawable.photo_default);
			((TextView)findViewById(R.id.emptytitle)).setText("No Photos");
			((TextView)findViewById(R.id.emptysub)).setText("This photo set contains no photos.");		
		} else {
			GridView grid = (GridView)findViewById(R.id.grid);
			grid.setVisibility(View.VISIBLE);
			grid.setAdapter(new ThumbsAdapter(content));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					TCObject tco = (TCObject) parent.getAdapter().getItem(position);
					Intent intent = new Intent(Catalog.this, Gallery.class);
					intent.putExtra("urls", tco.get("imageurl", ""));
					intent.putExtra("id", tco.get("id"));
					
					intent.putExtra("title", tco.get("name"));
					intent.putExtra("hide", "true");					
					startActivity(intent);
					
				}
			});
		}
	}
	
	/**
	 * Grid adapter that draws each entry as a square thumbnail inside a padded frame.
	 */
	private class ThumbsAdapter extends BaseAdapter {
		
		List<TCObject> list;
		int width;
		
		public ThumbsAdapter(List<TCObject> list) {
			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);
			// Cell side is a quarter of the screen width minus 12 px; a 720 px wide screen gives
			// 720 / 4 - 12 = 168 px.
			width = (metrics.widthPixels / 4) - 12;
			
			// Copies the entries into its own list, so adding to or removing from the list passed
			// in does not change the grid.
			List<TCObject> newList = new ArrayList<TCObject>();
			for (TCObject image : list) {
				newList.add(image);
			}
			this.list = newList;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids must be numeric; Long.parseLong throws NumberFormatException for any other id.
			return Long.parseLong(list.get(position).get("id"));
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LinearLayout linearLayout;
			ImageView view;
			// The frame and its ImageView are built only for a new cell; a recycled cell reuses
			// its first child as the image view.
			if (convertView == null) {
				linearLayout = new LinearLayout(Catalog.this);
				AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
				linearLayout.setLayoutParams(lp);
				linearLayout.setBackgroundResource(R.drawable.resto_stroke_thumbs);
				linearLayout.setPadding(3,3,3,3);
				view = new ImageView(Catalog.this);
				linearLayout.addView(view);
				view.setLayoutParams(new LinearLayout.LayoutParams(width, width));
			} else {
				linearLayout = (LinearLayout)convertView;
				view = (ImageView)linearLayout.getChildAt(0);
			}
			
			// Loads imagethumb into the cell, passing an empty string when the entry has none.
			FastImageLoader il = new FastImageLoader();
			il.DisplayImage(list.get(position).get("imagethumb", ""), view);
			
			return linearLayout;
		}
		
	}

	/**
	 * Pager adapter that inflates one page per entry with its label and image; it holds the same
	 * list object as content, not a copy.
	 */
	private class CatalogViewpageAdapter extends PagerAdapter {

		List<TCObject> tco;
		LayoutInflater li;
		String displaytype;
		public CatalogViewpageAdapter(List<TCObject> tco,String displaytype)
		
		{
			this.tco = tco;
			this.displaytype = displaytype;
			li = getLayoutInflater();
		}

		public CharSequence getPageTitle(int position) {
			return tco.get(position).get("name");
		}
		@Override
		public int getCount() {
			return tco.size();
		}

		@Override
		public Object instantiateItem(ViewGroup collection, int position) {
			View view = li.inflate(R.layout.cell_catalog_viepager, null);
			final TCObject to = tco.get(position);

			TextView tv = (TextView)view.findViewById(R.id.text);
			String name = "";
			if(to.has("prefix")) { name += to.get("prefix") + " "; }
			if(to.has("name")) { name += to.get("name"); }
			if(to.has("price")) { name += to.get("price") + " "; }
			if(to.has("unit")) { name += to.get("unit"); }
			
			// Html.fromHtml strips markup and decodes entities before the plain string is set on
			// the label.
			tv.setText(Html.fromHtml(name).toString());
			ImageView iv = (ImageView)view.findViewById(R.id.image);
			FastImageLoader il = new FastImageLoader();
			String img = to.get("imageurl", "");
			// Paths longer than six characters that start with "upload", ignoring case, get the
			// baseimgurl string resource prepended; every other value is loaded as it is.
			if (img.length() > 6 && ((String) img.subSequence(0, 6)).equalsIgnoreCase("upload")) {
				img = getString(R.string.baseimgurl) + img;
			}
			il.DisplayImage(img, iv);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v){
					Intent intent;
					String table = to.get("table");
					// Same routing as the list click, but the table comes from the entry's own
					// "table" var instead of a split row key.
					if (table.equalsIgnoreCase("catalog") && displaytype.equals("team"))
						intent = new Intent(Catalog.this, TeamDetail.class).putExtra("title", "Detail");
					
					else if (table.equalsIgnoreCase("catalog"))
						intent = new Intent(Catalog.this, CatalogDetail.class).putExtra("title", "Detail");
					
					else {
						int size = DB.getSize("groupitems", "groupid", to.get("id"));
						size += DB.getSize("groups", "parentid", to.get("id"));
						if (size == 0)
							return;
						else
							intent = new Intent(Catalog.this, Catalog.class).putExtra("title", to.get("name"));
					}
					intent.putExtra("id", to.get("id"));
					startActivity(intent);			}
			});
			// The page must be added to the container here, because destroyItem removes it from
			// the pager and isViewFromObject matches pages by identity, with the view itself
			// serving as the key.
			collection.addView(view);
			return view;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);

		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * No pager state is saved or restored, so a rebuilt pager starts again from its adapter.
		 */
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {}

	@Override
	public void onPageSelected(int position) {
		LinearLayout markers = (LinearLayout)findViewById(R.id.markers);
		ImageView iv;
		for (int i = 0, len = markers.getChildCount(); i < len; i++) {
			iv = (ImageView)markers.getChildAt(i);
			iv.setBackgroundDrawable(getResources().getDrawable(
					i == position ? R.drawable.viewpager_marker_active : R.drawable.viewpager_marker_inactive));
		}
	}
	/**
	 * Rebuilds the list from content on each change, keeping the entries whose name contains the
	 * typed text, ignoring case. Rows show only the name, without prefix, price or unit. They keep
	 * the same "id:table" key, so the click listener set in showMenu still routes them; empty text
	 * matches every entry.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void onTextChanged(CharSequence str, int start, int before, int count) {
			if (str != null && content != null) {
				List<TCListObject2> newitems = new ArrayList<TCListObject2>();
				for (TCObject item : content) {
					if (item.get("name").toLowerCase().contains(str.toString().toLowerCase())) {
						HashMap<Integer, String> map = new HashMap<Integer, String>();
						map.put(R.id.text, item.get("name"));
						newitems.add(new TCListObject2(item.get("id")+":"+item.get("table"), map,R.layout.resto_cell_singleline,0, null, true));
					}
				}

				ListView lv = (ListView) findViewById(R.id.list);
				lv.setAdapter(new TCListObject2.TCListObjectAdapter2(newitems));
			}
		}
	};
	
}
