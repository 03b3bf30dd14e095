/*
 * Shows exhibitors on two switchable tabs: a list and a map with one marker per exhibitor. A
 * search box narrows both. onCreate loads exhibitors from the database by category id, by brand id
 * or for the current event, then fills the list adapter and places markers, centring and zooming
 * the map to their bounds. The text watcher rebuilds `list`, `filtered` and the markers on each
 * keystroke. The item click listener indexes `list`, so `list` and the adapter must stay in step.
 * Tapping a marker reveals a header that opens the exhibitor detail by name.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

public class ExhibitorTabs extends MapActivity {
	/**
	 * Marker layer with one OverlayItem per exhibitor, whose title is the exhibitor name and whose
	 * snippet is its id.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom sets the drawable's bounds so the bottom centre of the pointer
			// image sits on the geo point.
			super(boundCenterBottom(defaultMarker));
			this.mContext = context;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate must run after each add so ItemizedOverlay reads size and createItem again;
			// without it new markers are neither drawn nor tappable.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}

		@Override
		protected boolean onTap(final int index) {
			try {
				final OverlayItem item = mOverlays.get(index);
				final String name = item.getTitle();
				item.getSnippet();

				// The header belongs to the activity layout, so the inner class uses the outer
				// activity's findViewById.
				TextView tv = (TextView) findViewById(R.id.head);
				tv.setText(name + "   >");

				// The listener is replaced on every tap, so the header always opens the last
				// tapped exhibitor, passed by name rather than by id.
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(getApplicationContext(),
								ExhibitorDetail.class);
						Bundle b = new Bundle();
						b.putString("name", name);
						b.putString("title", "SHOP");
						intent.putExtras(b);
						startActivity(intent);
					}
				});

				// Only the first reveal slides in from 100 pixels above; later taps change just
				// the text and the listener.
				if (tv.getVisibility() == View.GONE) {
					TranslateAnimation slide = new TranslateAnimation(0, 0,
							-100, 0);
					slide.setDuration(500);
					slide.setFillAfter(true);
					tv.setVisibility(View.VISIBLE);
					tv.startAnimation(slide);
				}

			} catch (Exception e) {
			}

			// Returning true marks the tap as handled so the map does not pass it on.
			return true;
		}
	}

	/**
	 * Switches between the list (child 0) and the map (child 1).
	 */
	ViewSwitcher vs;
	/**
	 * Every exhibitor loaded in onCreate; the search always filters from this list.
	 */
	List<TCObject> items;
	/**
	 * Exhibitors matching the current search; the map markers are built from it.
	 */
	List<TCObject> filtered;
	/**
	 * List rows built once in onCreate for every exhibitor.
	 */
	List<TCListObject> listitems;
	/**
	 * Rows currently in the adapter; the click listener looks up tapped positions here.
	 */
	List<TCListObject> list;
	ListView lv;

	/**
	 * Whether the search box is open; search toggles it.
	 */
	private boolean searchVisi = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exhibitortabs);

		findViewById(R.id.main).setBackgroundColor(
				Color.rgb(26, 38, 116));
		vs = (ViewSwitcher) findViewById(R.id.switcher);


		Bundle bb = getIntent().getExtras();
		if (bb != null && bb.containsKey("title")) {
			try {
				View v = findViewById(R.id.title);
				TextView tv = (TextView) v
						.findViewById(R.id.textview_header_title);
				tv.setText(bb.getString("title"));
				tv.setTextColor(Color.WHITE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lv = (ListView) findViewById(R.id.list);

		View v2 = findViewById(R.id.search);

		v2.setVisibility(View.VISIBLE);
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		filterText
				.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {
					public void onFocusChange(View v, boolean hasFocus) {
						if (!hasFocus) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						} else {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
						}
					}
				});

		Bundle b = getIntent().getExtras();

		list = new ArrayList<TCListObject>();

		items = new ArrayList<TCObject>();
		listitems = new ArrayList<TCListObject>();
		filtered = new ArrayList<TCObject>();

		items = new ArrayList<TCObject>();

		// A category id wins over a brand id, and without either the exhibitors of App.curEventId
		// are loaded. sqlEscapeString quotes the id as an SQL string literal, GROUP BY keeps one
		// row per name when an exhibitor joins several times, and COLLATE NOCASE sorts regardless
		// of case.
		if (b != null && b.containsKey("categorieid")) {
			items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors "
					+ "JOIN exhicats ON exhibitors.id == exhicats.exhibitorid "
					+ "WHERE exhicats.categoryid == "
					+ DatabaseUtils.sqlEscapeString(b.getString("categorieid"))
					+ " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
		} else if (b != null && b.containsKey("brandid")) {
			items = DB.getQueryFromDb("SELECT exhibitors.* FROM exhibitors "
					+ "JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid "
					+ "WHERE exhibrands.brandid == " + DatabaseUtils.sqlEscapeString(b.getString("brandid"))
					+ " GROUP BY exhibitors.name ORDER BY exhibitors.name COLLATE NOCASE");
		} else {
			items = DB.getListFromDb("exhibitors", "eventid", App.curEventId);
		}

		// filtered starts as the same list object as items; the watcher later assigns a new list
		// instead of changing this one, so items stays whole.
		filtered = items;

		for (TCObject tco : items) {
			listitems.add(new TCListObject(tco, "id", "name", "", "",
					"imageurl", true));
		}
		
		// list shares the listitems object until the first keystroke replaces it.
		list = listitems;

		lv.setAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));


		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the row position in the current adapter, which is built from `list`, so
				// this finds the tapped exhibitor even after filtering.
				TCListObject o = list.get(arg2);
				Intent intent = new Intent(App.act, ExhibitorDetail.class);
				Bundle b = new Bundle();
				b.putString("id", o.getId());
				b.putString("title", "SHOPS");
				intent.putExtras(b);
				startActivity(intent);
			}
		});

		MapView mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		MapController mapController = mapView.getController();
		mapController.setZoom(14); 

		List<Overlay> mapOverlays = mapView.getOverlays();
		Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

		// Bounds start at the opposite extremes so the first exhibitor sets both min and max.
		int xmin = Integer.MAX_VALUE;
		int xmax = Integer.MIN_VALUE;
		int ymin = Integer.MAX_VALUE;
		int ymax = Integer.MIN_VALUE;

		for(TCObject tlo:filtered){

			// x1 and y1 are decimal strings scaled to millionths of a degree, e.g. "52.370216"
			// becomes 52370216. GeoPoint takes latitude then longitude, so x1 is used as latitude.
			// A non-numeric value throws NumberFormatException, which nothing here catches.
			int x = (int) (Double.parseDouble(tlo.get("x1"))*1000000) ;
			if(x < xmin)xmin = x;
			if(x > xmax)xmax = x;
			int y = (int) (Double.parseDouble(tlo.get("y1"))*1000000);
			if(y < ymin)ymin = y;
			if(y > ymax)ymax = y;

			GeoPoint point = new GeoPoint(x,y);
			OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));

			itemizedoverlay.addOverlay(overlayitem);

		}

		// Without exhibitors the bounds keep their extremes, so the map keeps its own centre.
		if(!filtered.isEmpty()){
			// Min plus half the span gives the midpoint without adding two large ints together,
			// e.g. 52360000 and 52380000 give 52370000.
			int xmid = xmin+(xmax-xmin)/2; 
			int ymid = ymin+(ymax-ymin)/2;
			GeoPoint midden = new GeoPoint(xmid, ymid);
			mapController.animateTo(midden);

			// zoomToSpan picks a zoom level that fits both spans and replaces the fixed level 14
			// set above.
			mapController.zoomToSpan(Math.abs(xmax - xmin), Math.abs(ymax - ymin));
		}

		mapView.invalidate();	     

		mapOverlays.add(itemizedoverlay);	    

	}

	/**
	 * Closes the search box only when it is open and the list tab is showing; otherwise it opens
	 * it, so pressing search on the map tab opens it again. Closing clears the text, which fires
	 * the watcher, and an empty query matches every named exhibitor. Either way t1 then shows the
	 * list tab.
	 */
	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);

		if (searchVisi && vs.getDisplayedChild() == 0) {
			tv.setText("");
			tv.clearFocus();
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);
			findViewById(R.id.linsearch).setVisibility(View.GONE);
			searchVisi = false;
		} else {
			tv.setVisibility(View.VISIBLE);
			tv.requestFocus();
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			findViewById(R.id.linsearch).setVisibility(View.VISIBLE);
			searchVisi = true;
		}
		t1(v);
	}

	/**
	 * t1 and t2 each mark one tab selected with a background and bold text and show the matching
	 * ViewSwitcher child: 0 for the list, 1 for the map.
	 */
	public void t1(View v) {
		TextView tab1 = (TextView) findViewById(R.id.tab1);
		TextView tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1sel);
		tab2.setBackgroundResource(R.drawable.tab2unsel);
		tab2.setTextAppearance(App.act, R.style.normalText);
		tab1.setTextAppearance(App.act, R.style.boldText);

		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.switcher);
		vs.setDisplayedChild(0);
	}

	public void t2(View v) {
		TextView tab1 = (TextView) findViewById(R.id.tab1);
		TextView tab2 = (TextView) findViewById(R.id.tab2);
		tab1.setBackgroundResource(R.drawable.tab1unsel);
		tab2.setBackgroundResource(R.drawable.tab2sel);
		tab1.setTextAppearance(App.act, R.style.normalText);
		tab2.setTextAppearance(App.act, R.style.boldText);

		ViewSwitcher vs = (ViewSwitcher) findViewById(R.id.switcher);
		vs.setDisplayedChild(1);
	}

	/**
	 * Assigned in onCreate; onDestroy removes the watcher from it.
	 */
	private EditText filterText = null; /* search box */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence str, int arg1, int arg2,
				int arg3) {
			
			// Each keystroke starts a new filtered list and removes every map overlay, including
			// the marker layer from onCreate, then rebuilds both from items.
			filtered = new ArrayList<TCObject>();
			
			MapView mapView = (MapView) findViewById(R.id.mapview);
			List<Overlay> mapOverlays = mapView.getOverlays();
			mapOverlays.clear();
			
			if(str != null){
				

				if (items != null) {
					
					list = new ArrayList<TCListObject>();
					
					for (int i = 0 ; i<items.size();i++) {
						Object o = items.get(i);
						// Only elements whose exact class is TCObject are kept; subclasses are
						// skipped.
						if(o.getClass() == TCObject.class){
							TCObject s = items.get(i);
							if (s.vars.containsKey("name")) {
								// Case-insensitive substring match on the name, so "bak" matches
								// "Bakery" and "Le Bake". Exhibitors without a name key never
								// appear while the watcher runs.
								if (s.get("name").toLowerCase()
										.contains(str.toString().toLowerCase())) {
									list.add(new TCListObject(s, "id",
											"name", "", "", "imageurl"));
									
									filtered.add(s);
	
								}
							}
						}
					}

					if (list == null) {
						for (Object o : items) {
							if(o.getClass() == TCObject.class){
								TCObject to = (TCObject)o;
								list.add(new TCListObject(to, "id", "name", "", "", "imageurl"));
								filtered.add(to);
							}
						}
					}

					// A new adapter over `list` keeps the click listener's positions in line with
					// the rows shown.
					lv.setAdapter(new TCListObject.TCListObjectAdapter(list,
							R.drawable.icon));
					
				}
			}

			Drawable drawable = App.act.getResources().getDrawable(R.drawable.pointer);
			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, App.act);
			
			// Unlike onCreate, this does not recentre or rezoom the map to the matches.
			for(TCObject tlo : filtered){
				int x = (int) (Double.parseDouble(tlo.get("x1"))*1000000) ;
				int y = (int) (Double.parseDouble(tlo.get("y1"))*1000000);
				GeoPoint point = new GeoPoint(x,y);
				OverlayItem overlayitem = new OverlayItem(point, tlo.get("name"), tlo.get("id"));
				itemizedoverlay.addOverlay(overlayitem);
			}
			
			mapOverlays.add(itemizedoverlay);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Before any search, items and filtered are one list, as are listitems and list, so those
		// are cleared twice without effect.
		items.clear();
		filtered.clear();
		listitems.clear();
		list.clear();

		filterText.removeTextChangedListener(filterTextWatcher);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware search key toggles the search box like the search button and consumes the
		// event; other keys go to MapActivity.
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			search(null);
		} else {
			return super.onKeyDown(keyCode, event);
		}

		return true;
	}
	
	/**
	 * MapActivity requires this answer; false says no route is drawn.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

}
