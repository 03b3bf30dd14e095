/*
 * Shows the app's venues, optionally limited to one tag, as a list and as a clustered map that the
 * user switches between with two tabs. onCreate reads the venues from the local database once,
 * then fills both the list adapter and the map, and centers the map on the venues. Location
 * updates work out the distance to each venue on a background thread and re-sort the list on the
 * UI thread. A search box and a tag context menu both call filterText, which rebuilds the adapter
 * from the full list. Tapping a venue refreshes it from the server when online, then opens its
 * detail screen.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.views.ClusteredMapView;
import com.melvovio.app.views.OverlayItemOnTapListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the loaded venues in list, their coordinates in points, and the selected venue id in
 * venueid, which list clicks set and startDetail reads.
 */
public class VenueList extends com.google.android.maps.MapActivity implements OverlayItemOnTapListener{
	ListView listview;
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private MapController mapController;
	private ClusteredMapView mapView;
	private String tag;
	private ProgressDialog dialog;
	List<TCListObject> list;
	private String filtertext = "";
	private boolean searchVisi = false;
	GeoPoint point = null;
	private String venueid = "";
	private LocationListener mlocListener;
	
	/**
	 * Created during construction on the main thread, so worker threads post here to close the
	 * progress dialog and start the next activity on the UI thread.
	 */
	private Handler startDetail = new Handler() {
		public void dispatchMessage(Message msg) {
			if (dialog != null && dialog.isShowing())
				dialog.dismiss();
			
			// A venue with more than one launcher row opens the launcher screen; with zero or one
			// row it goes straight to the venue's info screen.
			if(DB.getSize("launchers", "venueid", venueid) > 1){
				Intent i = new Intent(App.act, TCLauncherV2.class);
				i.putExtra("venueid", venueid);
				App.act.startActivity(i);
			}else{
				Intent i = new Intent(App.act, InfoVenue.class);
				i.putExtra("title", "INFO");
				i.putExtra("id", venueid);
				App.act.startActivity(i);
			}
		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venuetabs);
		// The title loader stays visible until the first location fix has sorted the list by
		// distance.
		findViewById(R.id.titloader).setVisibility(View.VISIBLE);
		
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		
		findViewById(R.id.filterbtn).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.filterbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.filter, LO.navigationColor));
		
		((EditText)findViewById(R.id.search_box)).addTextChangedListener(filterTextWatcher);
		
		// Any failure to apply the background color is ignored, so the screen still opens.
		try
		{
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		}
		catch(Exception e){}
		

		// Stored before the UI helpers and list-click code that use App.act as their context.
		App.act = this;
		String tag = "";
		if(getIntent().hasExtra("tag"))
			tag = getIntent().getStringExtra("tag");
		
		if(getIntent().hasExtra("title"))
			UI.setTitle(getIntent().getStringExtra("title"));
		else
			UI.setTitle("VenueList");
		
		// Limits every query to venues of the current app.
		String where = "v.appid == " + App.id;
		
		list = new ArrayList<TCListObject>();
		
		List<TCObject> temp = new ArrayList<TCObject>();
		if(!tag.equals("")){
			// The tag's quotes are doubled to keep it a valid SQL literal, and it is matched
			// case-insensitively. group_concat joins each venue's tag rows into one
			// comma-separated string, and the inner join leaves out venues that have no tags.
			temp = DB.getQueryFromDb("SELECT v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v"
				+ " INNER JOIN tags t ON v.id = t.venueid"
				+ " WHERE " + where + " AND v.id IN (SELECT venueid FROM tags WHERE tag = '"+tag.replace("'", "''")+"' COLLATE NOCASE)"
				+ " GROUP BY v.id ORDER BY v.order_value +0 ASC");
		}
		else{
			// Adding zero to order_value makes the sort numeric, so "10" sorts after "9".
			temp = DB.getQueryFromDb("SELECT v.id, v.name, group_concat(tag) tags, lat, lon FROM venues v"
				+ " INNER JOIN tags t ON v.id = t.venueid"
				+ " WHERE " + where 
				+ " GROUP BY v.id ORDER BY order_value +0 ASC");
		}
		
		for(TCObject tco: temp){
			list.add(new TCListObject(tco.get("id", ""), tco.get("name", ""), tco.get("tags", ""), "", "", tco.get("image1", ""), R.drawable.l_def_venues));
		}
		
		listview = (ListView) findViewById(android.R.id.list);
		listview.setFastScrollEnabled(true);
		// The list and the map both take their data from temp, so they show the same venues.
		listview.setAdapter(new VenuesEventsTabs.VenueAdapter(list, listview));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				
				// Stored in a field because startDetail later reads it from the message it
				// receives.
				venueid = ((TCListObject) parent.getAdapter().getItem(position)).getId();
				
				if(Check.isConnectedToInternet()){
					String name = DB.getObject("app", "id", App.id).get("name");
					String text = getString(R.string.loading);
				
					// The dialog can be cancelled, and startDetail dismisses it only if it is
					// still showing.
					dialog = ProgressDialog.show(App.act, name, text, false, true);
					
					new Thread(new Runnable() {
						
						@Override
						public void run() {
							// A failed request or database write is ignored, so the detail screen
							// still opens with whatever data is cached.
							try {
								List<NameValuePair> pars = new ArrayList<NameValuePair>();
								pars.add(new BasicNameValuePair("appid", App.id));
								pars.add(new BasicNameValuePair("venueid", venueid));
								DB.jsonToDB(Internet.request("getVenue", pars), "venueid == " + venueid);
							} catch (Exception e) {
							}
							startDetail.sendEmptyMessage(0);
						}
					}).start();
					
				}
				else
				{
					// When offline, no request is sent, and the cached data is shown at once.
					startDetail.sendEmptyMessage(0);
				}
			}
		});
		
		mapView = (ClusteredMapView) findViewById(R.id.mapview); 
	
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(14);
		
		// Venues without both coordinates are left out of the bounds. Degrees are turned into
		// microdegrees for GeoPoint: lat 52.37 becomes 52370000.
		for(TCObject tco: temp){
			if(tco.has("lat") && tco.has("lon")){
				String[] coordinates = new String[] { tco.get("lat"), tco.get("lon") };
				double lat = Double.parseDouble(coordinates[0]);
				double lng = Double.parseDouble(coordinates[1]);
				GeoPoint pointer = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
				points.add(pointer);
			}
		}
		
		// Zoom must run after points is filled, because it fits the map to those points.
		Zoom();
		mapView.putPoints(temp);
		
		// Acquire a reference to the system Location Manager
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Define a listener that responds to location updates
		mlocListener = new MyLocationListener();
		
		// Register the listener with the Location Manager to receive location updates
        mlocManager.requestLocationUpdates( LocationManager.NETWORK_PROVIDER, 5000, 100, mlocListener);
        // Both providers share the same listener. Each sends an update at most every 5000 ms and
        // only after 100 m of movement.
        mlocManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 5000, 100, mlocListener);
		
		mapView.setOnTapListener(this);
	}
	
	/**
	 * Each fix updates every list item's distance text off the UI thread, then hands sorting to
	 * sortHandler.
	 */
	public class MyLocationListener implements LocationListener {
		
		/**
		 * Created on the main thread with the listener, so sorting and redrawing the adapter
		 * happen on the UI thread.
		 */
		Handler sortHandler = new Handler()
		{
			public void handleMessage(Message msg) {
				findViewById(R.id.titloader).setVisibility(View.GONE);
				VenuesEventsTabs.VenueAdapter adap = (VenuesEventsTabs.VenueAdapter)listview.getAdapter();
				adap.sort(VenuesEventsTabs.sort);
				adap.notifyDataSetChanged();
			}
		};
		/**
		 * Each fix starts its own thread, and the list items it updates are the same objects the
		 * adapter shows.
		 */
		public void onLocationChanged(final Location loc) {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					for(TCListObject tlo: list)
					{
						TCObject t = DB.getObject("venues", "id", tlo.getId());
						String distance = "";
						try {
							// If a venue's coordinates are missing or can't be parsed, its
							// distance stays an empty string.
							Location other = new Location((String) null);
							other.setLongitude(Double.valueOf(t.get("lon")));
							other.setLatitude(Double.valueOf(t.get("lat")));
							float dist = loc.distanceTo(other);
							// Meters are rounded to one decimal of a kilometer: 2345 m gives
							// 23.45, which rounds to 23, then divided by 10.0 gives "2.3km".
							distance = (Math.round(dist / 100.0f ) / 10.0) + "km";
						} catch (Exception e) {
						}
						tlo.setSub3(distance);
					}
					sortHandler.sendEmptyMessage(0);
				}
			}).start();
			
		}
		
		public void onProviderDisabled(String provider) {}
		
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
	
	/**
	 * Adds one marker overlay for the venue at its coordinates and adds the point to points. Any
	 * parse error is ignored.
	 */
	private void showVenues(TCObject tco){
		try {
			if(tco.has("lat") && tco.has("lon")){
				String[] coordinates = new String[] { tco.get("lat"), tco.get("lon") };
				double lat = Double.parseDouble(coordinates[0]);
				double lng = Double.parseDouble(coordinates[1]);
				
				List<Overlay> mapOverlays = mapView.getOverlays();
		        Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
		        HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
		        
		        GeoPoint pointer = new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
		        points.add(pointer);
		        
		        OverlayItem overlayitem = new OverlayItem(pointer, tco.get("id"), tco.get("name"));
		        
		        itemizedoverlay.addOverlay(overlayitem);
		        mapOverlays.add(itemizedoverlay);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Fits the map around the bounding box of points. For points at lat 52300000 and 52400000, the
	 * latitude span is 100000 and the center latitude is 52350000. With no points the extremes
	 * keep their initial values, so the subtraction and addition wrap, giving a span of 1 and a
	 * center of 0,0.
	 */
	private void Zoom() {
		int minLatitude = Integer.MAX_VALUE;
	    int maxLatitude = Integer.MIN_VALUE;
	    int minLongitude = Integer.MAX_VALUE;
	    int maxLongitude = Integer.MIN_VALUE;
	    
		// Find out the maximum and minimum latitudes & longitudes
		for (GeoPoint p:points) {
		    int lati = p.getLatitudeE6();
		    int lon = p.getLongitudeE6();

		    maxLatitude = Math.max(lati, maxLatitude);
		    minLatitude = Math.min(lati, minLatitude);
		    maxLongitude = Math.max(lon, maxLongitude);
		    minLongitude = Math.min(lon, minLongitude);
		}
		
		// Calculate span
		mapController.zoomToSpan(Math.abs( maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
		// Center position
		mapController.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2));
	}
	
	/**
	 * MapActivity requires this; the screen never shows a route.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Points App.act back at this screen after returning from another activity.
		App.act = this;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener was registered in onCreate, so it is removed when the screen goes.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
	}

	/**
	 * Highlights the first tab and shows the switcher's first child. The check keeps showPrevious
	 * from running when that child is already shown.
	 */
	public void clickTab1(View v){

		UI.show(R.id.tvt1b);
		UI.show(R.id.tvt2);
		UI.hide(R.id.tvt2b);
		UI.hide(R.id.tvt1);
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);
		
		ViewSwitcher sw = (ViewSwitcher)findViewById(R.id.switcher);
		if(sw.getDisplayedChild() > 0)
			sw.showPrevious();
		
	}
	/**
	 * Highlights the second tab and moves the switcher to its second child only when the first
	 * child is showing.
	 */
	public void clickTab2(View v){

		UI.show(R.id.tvt1);
		UI.show(R.id.tvt2b);
		UI.hide(R.id.tvt2);
		UI.hide(R.id.tvt1b);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		ViewSwitcher sw = (ViewSwitcher)findViewById(R.id.switcher);
		if(sw.getDisplayedChild() == 0)
			sw.showNext();
		
	}
	
	/**
	 * Filters in two steps, always starting from the full list, so earlier filtering is never
	 * stacked. First, items whose text contains the search text, ignoring case, are kept. Then,
	 * when a tag other than "All" is set, items are kept only if one comma-separated entry of
	 * getSub1 equals the tag exactly. For example, "bar,club" matches the tag "club" but not
	 * "Club".
	 */
	public void filterText(){
		List<Object> newitems = new ArrayList<Object>();
		if(filtertext != null)
		{
			if(list != null){
				for(int i = 0; i < list.size(); i++)
				{
					if(list.get(i).getClass() == TCListObject.class)
					{
						TCListObject o = (TCListObject) list.get(i);
						if(o.getText().toLowerCase().contains(filtertext.toLowerCase()))
							newitems.add(o);
					}
					else
					{
						// Entries that aren't TCListObject are kept, as strings, only while the
						// search text is empty.
						if(filtertext.equals(""))
							newitems.add(list.get(i).toString());
					}
				}
			}
		}
		else
		{
			newitems.addAll(list);
		}
		
		List<Object> tagitems = new ArrayList<Object>();
		
		if(tag != null && !tag.equalsIgnoreCase("all"))
		{
			for(int i = 0; i < newitems.size(); i++)
			{
				if(newitems.get(i).getClass() == TCListObject.class)
				{
					TCListObject tlo = (TCListObject) newitems.get(i);
					String[] temp = tlo.getSub1().split(",");
					boolean add = false;
					for(int j = 0; j < temp.length; j++)
					{
						if(temp[j].equals(tag))
							add = true;
					}
					if(add)
						tagitems.add(newitems.get(i));	
				}
				else
				{
					tagitems.add(newitems.get(i));
				}
			}
		}
		else
		{
			tagitems.addAll(newitems);
		}
		// A new adapter is set, so the list drops any order that the distance sort had applied.
		listview.setAdapter(new VenuesEventsTabs.VenueAdapter(tagitems, listview));
	}
	
	/**
	 * Filters on every keystroke, using the box's full current text.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			filtertext = str.toString();
			filterText();
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			
		}
	};

	/**
	 * searchVisi follows whether the search panel is shown, so each press toggles it.
	 */
	public void search(View v) {
		if (searchVisi)
			UI.hide(R.id.search);
		else
			UI.show(R.id.search);
		searchVisi = !searchVisi;
	}

	/**
	 * Opens the tag menu right away from the filter button, which calls onCreateContextMenu.
	 */
	public void filter(View v) {
		registerForContextMenu(v);
		openContextMenu(v);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		// "All" comes first. Choosing it turns off the tag step in filterText, because the
		// comparison ignores case.
		menu.add("All");

		// Lists each distinct tag in the tags table once, whichever app its venue belongs to.
		List<TCObject> tags = DB.getQueryFromDb(
			"SELECT tag FROM tags GROUP BY tag");
		for (TCObject object : tags) {
			menu.add(object.get("tag"));
		}

	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu item's title is used as the tag for filterText.
		tag = (String) item.getTitle();
		filterText();
		return true;
	}
	

	/**
	 * A marker layer whose items keep the venue id as title and the venue name as snippet.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;
		
		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom puts the bottom-center of the marker on the point.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
		}
		
		public void addOverlay(OverlayItem overlay) {
		    mOverlays.add(overlay);
		    // populate must follow each add so that the overlay reads size and createItem again.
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
		protected boolean onTap(int index) {
			OverlayItem item = mOverlays.get(index);
	        final String venueId = item.getTitle();
	        String text = item.getSnippet();
	        
	        // A snippet of "current" marks the user's own position, which shows a toast instead of
	        // venue details.
	        if(!"current".equals(text)){
	        
		        TextView tv = (TextView) findViewById(R.id.maphead);
		        tv.setVisibility(View.VISIBLE);
		        UI.setText(R.id.maphead, text);
		        tv.setTextColor(Color.WHITE);
		        if(tv.getText().equals(""))
		            {
		            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
		            ta.setDuration(1000);
		            ta.setFillAfter(true);
		            }
		        // Replaces any earlier click listener, so the header always opens the venue tapped
		        // last.
		        tv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
			            Intent i = new Intent(App.act, InfoVenue.class);
			            i.putExtra("id", venueId);
			            startActivity(i);
					}
				});
	        }
	        else {
	        	findViewById(R.id.maphead).setVisibility(View.GONE);
	        	Toast.makeText(getApplicationContext(), "Dit is uw locatie", Toast.LENGTH_SHORT).show();
	        }
	        // Returning true uses up the tap, so overlays beneath this one don't receive it.
	        return true;
		}
	}

	/**
	 * Handles taps that ClusteredMapView sends to this activity, in the same way as the marker
	 * overlay: the venue's name goes in the header, and tapping the header opens its info screen.
	 */
	@Override
	public void onTap(OverlayItem item) {
        final String venueId = item.getTitle();
        String text = item.getSnippet();
        
        if(!"current".equals(text)){
        
	        TextView tv = (TextView) findViewById(R.id.maphead);
	        tv.setVisibility(View.VISIBLE);
	        UI.setText(R.id.maphead, text);
	        tv.setTextColor(Color.WHITE);
	        if(tv.getText().equals(""))
	            {
	            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, 100);
	            ta.setDuration(1000);
	            ta.setFillAfter(true);
	            }
	        tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
		            Intent i = new Intent(App.act, InfoVenue.class);
		            i.putExtra("id", venueId);
		            startActivity(i);
				}
			});
        }
        else {
        	findViewById(R.id.maphead).setVisibility(View.GONE);
        	Toast.makeText(getApplicationContext(), "Dit is uw locatie", Toast.LENGTH_SHORT).show();
        }
	}
}
