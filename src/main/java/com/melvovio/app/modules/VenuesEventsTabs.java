/*
 * Shows one app's venues and events, read from the local database, both as a list sorted by
 * distance and as markers on a map, with two tabs switching between them. onCreate filters rows by
 * the optional tag, eventid and venueid extras and builds the list rows and markers, then
 * registers for GPS updates. The first fix sets the shared current location and posts
 * updateResultsInUi, which fills in distances and re-sorts the list. Tapping a row or a marker's
 * header refreshes that record from the server when online, and then startDetail opens a launcher
 * or info screen.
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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCLauncherVenue;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenuesEventsTabs extends MapActivity {

	/**
	 * Venue rows and event rows for this app; the event rows are also used to place markers at
	 * each event's venue.
	 */
	List<TCObject> items;
	List<TCObject> items2;
	/**
	 * Shared with the adapter: ArrayAdapter sorts this same list, so the click listener's
	 * positions still match the shown rows after sorting.
	 */
	List<TCListObject> listitems;

	ListView listview;
	VenueAdapter adapter;

	/**
	 * Indexed by Date.getMonth(), which counts from 0, so index 0 is January.
	 */
	String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug",
			"Sep", "Oct", "Nov", "Dec" };
	/**
	 * Null until the first GPS fix, so rows built in onCreate start with no distance and
	 * updateResultsInUi fills it in later.
	 */
	Location current;
	LocationListener mlocListener;
    
    /**
     * Set on the first fix so distances are worked out and the list re-sorted only once; later
     * fixes only move the own-location marker.
     */
    boolean updated = false;

    /**
     * Created while the activity is built on the main thread, so the runnables it posts run there.
     */
    Handler handler = new Handler();
	
    final Runnable updateResults = new Runnable() {
        public void run() {
             updateResultsInUi();
        }
    };

    /**
     * Orders rows by the number in front of "km" in sub3, so rows with a distance come first and
     * the nearest leads; rows without one follow, ordered by name.
     */
    public static Comparator<TCListObject> sort = new Comparator<TCListObject>() {
		public int compare(TCListObject object1, TCListObject object2) {
			
			// With "1.2km" and "0.8km", split("km")[0] gives 1.2 and 0.8, so the second row sorts
			// first; equal distances give 0 and fall back to no name order.
			if (!object1.getSub3().equals("") && !object2.getSub3().equals("")) {
				return new Double(object1.getSub3().split("km")[0])
						.compareTo(new Double(object2.getSub3().split("km")[0]));
			} else if(object1.getSub3().equals(object2.getSub3())) {
				return object1.getText().compareTo(object2.getText());
			} else {
				// Only one of the two is empty here: if object2 is empty the result is -1, so
				// object1, which has a distance, goes in front.
				return object2.getSub3().equals("") ? -1 : 1;
			}
		}
	};

	/**
	 * Made here so startDetail can call isShowing even when the offline path sent the message
	 * without showing a dialog.
	 */
	private ProgressDialog dialog;
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venuetabs);

		try {
			// Any failure here is swallowed and leaves the layout's own background.
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}

		dialog = new ProgressDialog(this);
		// Set before the adapter is built, since VenueAdapter inflates its rows through App.act
		// and startDetail launches screens from it.
		App.act = this;

		if (App.notify.length() > 0) {
			UI.notify(App.notify, App.notifycolor);
		} else {
			UI.hideNotification(false);
		}
		
		
		String tag = "";
		if (this.getIntent().hasExtra("tag")) {
			tag = getIntent().getStringExtra("tag");
		}

		if (this.getIntent().hasExtra("title"))
			UI.setTitle(this.getIntent().getStringExtra("title"));
		else
			UI.setTitle("VenueList");

		// The columns are named with their table, since the tag query joins tags, which has them
		// too.
		String where = "";
		// If both extras are present, venueid wins because it is assigned second; with venueid 7
		// the filter reads venues.venueid == '7' AND appid == followed by App.id.
		if (getIntent().hasExtra("eventid")) {
			where = "venues.eventid == " + sqlLiteral(getIntent().getStringExtra("eventid"));
		}
		if (getIntent().hasExtra("venueid")) {
			where = "venues.venueid == " + sqlLiteral(getIntent().getStringExtra("venueid"));
		}
		where += (where.equals("") ? "" : " AND ") + "appid == " + App.id;

        // Semicolons in the tag separate alternative tags, each matched case-insensitively; single
        // quotes are doubled so a tag cannot end the SQL string early. The alternatives are
        // bracketed so the app and event/venue filter applies to each of them.
        String temp = "select venues.*, tag from venues join tags on venues.id == tags.venueid where (tags.tag == '"
        					+ tag.replace("'", "''").replace(";", "' COLLATE NOCASE OR tags.tag == '")
        					+ "' COLLATE NOCASE) AND " + where + " ORDER BY order_value +0 ASC";
		
		// The join runs only when a tag is given; tag a;b gives (tags.tag == 'a' COLLATE NOCASE OR
		// tags.tag == 'b' COLLATE NOCASE). Adding +0 to order_value makes SQLite order it as a
		// number, so 10 sorts after 9.
		if (!tag.equals(""))
            items = DB.getQueryFromDb(temp);
		else
            items = DB.getQueryFromDb("select * from venues WHERE " + where + " ORDER BY order_value +0 ASC");
		
		
		where = "";
		// Same filter for events, but with the events table's column names; an event's parent
		// event is matched through parentid.
		if (getIntent().hasExtra("eventid")) {
			where = "parentid == " + sqlLiteral(getIntent().getStringExtra("eventid"));
		}
		if (getIntent().hasExtra("venueid")) {
			where = "venueid == " + sqlLiteral(getIntent().getStringExtra("venueid"));
		}
		where += (where.equals("") ? "" : " AND ") + "appid == " + App.id;
		items2 = DB.getQueryFromDb("select * from events WHERE " + where + " ORDER BY order_value +0 ASC");
        
		listitems = new ArrayList<TCListObject>();
		
		List<TCObject> taglist;
		String tags;
		// The tags of each row are joined with commas; the adapter splits them again into one chip
		// per tag.
		for (TCObject tco : items) {
			taglist = DB.getListFromDb("tags", "venueid", tco.get("id"));
			tags = "";
			for (TCObject otag : taglist) {
				if (!tags.equals("")) tags += ",";
				tags += otag.get("tag");
			}
			
			String distance = "";
			if(current != null) {
				try {
                    // A Location with no provider, used only to hold coordinates for distanceTo.
                    Location other = new Location((String) null);
                    other.setLongitude(new Double(tco.get("lon")));
                    other.setLatitude(new Double(tco.get("lat")));
					// distanceTo gives metres: 1234 m becomes 12.34, rounds to 12, then 1.2, shown
					// as "1.2km".
					distance = (Math.round(current.distanceTo(other) / 100f) / 10d) + "km";
				} catch (Exception e) {
                    e.printStackTrace();
					distance = "";
				}
			}
			String imgurl = "";
			if(tco.has("image1"))
				imgurl = tco.get("image1");
			
			// The id prefix "venue:" or "event:" is split off again on click to pick the request
			// and the detail screen; venues pass an empty date, which the adapter hides.
			listitems.add(new TCListObject("venue:" + tco.get("id"), tco.get("name"), tags, "", distance, imgurl, R.drawable.l_def_venues));
		}
		
		
		
		for (TCObject tco : items2) {
			taglist = DB.getListFromDb("tags", "eventid", tco.get("id"));
			tags = "";
			for (TCObject otag : taglist) {
				if (!tags.equals("")) tags += ",";
				tags += otag.get("tag");
			}
			
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            String time = "";
            try {
                Date parsed = format.parse(tco.get("datefrom"));

                // getYear counts from 1900, so it is added back; the date is shown as day, short
                // month and four-digit year.
                time = parsed.getDate() + " " + MONTHS[parsed.getMonth()] + " " + (parsed.getYear() + 1900);

                // A span of several days gets the localized till word and the end date; a parse
                // failure leaves time partly built or empty and the row is still added.
                if (!tco.get("datefrom").equals(tco.get("dateto"))) {
                    parsed = format.parse(tco.get("dateto"));
                    time += " " + getResources().getString(R.string.till) + " " + parsed.getDate()
                            + " " + MONTHS[parsed.getMonth()] + " " + (parsed.getYear() + 1900);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

			String distance = "";
			if(current != null) {
				try {
                    Location other = new Location((String) null);
                    other.setLongitude(new Double(tco.get("lon")));
                    other.setLatitude(new Double(tco.get("lat")));
					distance = (Math.round(current.distanceTo(other) / 100f) / 10d) + "km";
				} catch (Exception e) {
                    e.printStackTrace();
					distance = "";
				}
			}

			String imgurl = "";
			if(tco.has("eventlogo"))
				imgurl = tco.get("eventlogo");
			
			TCListObject tlo = new TCListObject("event:" + tco.get("id"), tco.get("name"), tags, time, distance, imgurl, R.drawable.l_def_events);
			listitems.add(tlo);
		}
		

		listview = (ListView) findViewById(android.R.id.list);
		
		adapter = new VenueAdapter(listitems, listview);
		// Sorting here only puts name order among rows, since no distances exist yet.
		adapter.sort(this.sort);
		
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> l, View v, int position,
					long arg3) {
				
				// Both the id prefix and the number are read from the row at the clicked position,
				// which matches the display because the adapter sorts listitems itself.
				final boolean venue = listitems.get(position).getId().split(":")[0].equals("venue");
				final String id = listitems.get(position).getId().split(":")[1];
				
				final Message msg = new Message();
				msg.obj = (venue ? "venueid" : "eventid") + ":" + id;
				
				if (Check.isConnectedToInternet()) {
					String name = DB.getObject("app", "id", App.id).get("name");
					String text = getString(R.string.loading);

					// The dialog can be cancelled and is dismissed by startDetail when the detail
					// screen is about to open.
					dialog = ProgressDialog.show(App.act, name, text, false, true);
					Thread thread = new Thread(new Runnable() {
						public void run() {
							try {
								List<NameValuePair> pars = new ArrayList<NameValuePair>();
								pars.add(new BasicNameValuePair("appid", App.id));
								pars.add(new BasicNameValuePair(venue ? "venueid" : "eventid", id));
								// The result is stored through DB.jsonToDB with a condition such
								// as venueid == 7; any failure is ignored, so the detail screen
								// still opens on what the database already holds.
								DB.jsonToDB(Internet.request(venue ? "getVenue" : "getEvent", pars), (venue ? "venueid" : "eventid") + " == " + id);
							} catch (Exception e) {
								
							}
							// Sent from the worker thread; startDetail handles it on the main
							// thread, where it can dismiss the dialog and start activities.
							startDetail.sendMessage(msg);
						}
					});
					thread.start();
				} else {
					startDetail.sendMessage(msg);
				}
			}
		});

		
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setStreetView(true);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();
		mapController.setZoom(14);

		for (TCObject p : items) {
			// showPOI builds each marker's title from type and id, so the type is added to the row
			// first.
			p.vars.put("type", "venue");
			showPOI(p);
		}
		
		for (TCObject p : items2) {
			try {
				// An event's marker sits at the first venue whose eventid is the event's id, with
				// the name, type and id swapped for the event's; any failure skips that event's
				// marker.
				TCObject venue = DB.getFirstObject("venues", "eventid", p.get("id"));
				
				venue.vars.put("name", p.get("name"));
				venue.vars.put("type", "event");
				venue.vars.put("id", p.get("id"));
				showPOI(venue);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Fits the map to all markers placed so far; it runs again once the first own-location
		// point is added.
		Zoom();
		LocationManager mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		mlocListener = new MyLocationListener();
		// Zero minimum time and distance ask for every GPS update; the listener is removed in
		// onDestroy.
		mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0,
				mlocListener);
	}

    /**
     * Quotes a value for SQL, doubling single quotes, so O'Neil becomes 'O''Neil'; null yields the
     * bare word NULL.
     */
    private static String sqlLiteral(String value) {
        if (value == null)
            return "NULL";
        return "'" + value.replace("'", "''") + "'";
    }

    /**
     * Posted from the location listener on the first fix; it recomputes every row's distance from
     * current and re-sorts.
     */
    private void updateResultsInUi() {
         runOnUiThread(new Runnable() {
        	 public void run() {
        		 for (TCListObject tlo : listitems) {
        				try {
        					
        					String id = tlo.getId().split(":")[1];
        					
        					// Event rows are measured from their venue, found through the event's
        					// venueid, not from the event row's own coordinates.
        					if(tlo.getId().split(":")[0].equals("event")) {
        						id = DB.getFirstObject("events", "id", tlo.getId().split(":")[1]).get("venueid");
        					}
        					
                			TCObject item = DB.getFirstObject("venues", "id", id);
                			// A coordinate of "0" counts as unknown, so that row keeps its earlier
                			// sub3 value.
                			if(!item.get("lon").equals("0") && !item.get("lat").equals("0")) {
	                			Location other = new Location((String) null);
	                			other.setLongitude(new Double(item.get("lon")));
	                			other.setLatitude(new Double(item.get("lat")));
	                			tlo.setSub3((Math.round(current.distanceTo(other) / 100f) / 10d) + "km");
                			}
                		} catch (Exception e) {
                			e.printStackTrace();
                			// A missing row or unreadable coordinate clears the distance, which
                			// sorts the row among those without one.
                			tlo.setSub3("");
                		}
        		 }
        		 // Sorted once every row has its distance, since sorting reorders the list being
        		 // walked.
        		 adapter.sort(sort);
        		 adapter.notifyDataSetChanged();
        	 }
         });
    }
    
	/**
	 * Receives "venueid:<id>" or "eventid:<id>" from either click path and opens the matching
	 * screen.
	 */
	private Handler startDetail = new Handler() {
		public void dispatchMessage(android.os.Message msg) {

			String type = msg.obj.toString().split(":")[0];
			String id = msg.obj.toString().split(":")[1];

			if (dialog.isShowing())
				dialog.dismiss();

			// When DB.getSize reports more than one launchers entry for the key, a launcher screen
			// opens; otherwise the plain info screen.
			if (DB.getSize("launchers", type, id) > 1) {
				Intent i = new Intent(App.act, type.equals("venueid") ? TCLauncherVenue.class
						: TCLauncherEvent.class);
				// Events are passed under "eventid"; TCLauncherVenue shows App.curVenueId.
				if (type.equals("eventid")) i.putExtra("eventid", id);
				else App.curVenueId = id;
				
				App.act.startActivity(i);
			} else {
				Intent i = new Intent(App.act, type.equals("venueid") ? InfoVenue.class
						: InfoEvent.class);
				i.putExtra("title", "INFO");
				// InfoEvent takes the id under "eventid", InfoVenue under "id".
				if (type.equals("eventid")) i.putExtra("eventid", id);
				else i.putExtra("id", id);

				App.act.startActivity(i);
			}
		}
	};

	private MapView mapView;
	private MapController mapController;
	/**
	 * The latest own-location point; oldpoint keeps the first one.
	 */
	private GeoPoint point;
	/**
	 * Every marker position plus the first own-location point; Zoom fits the map around all of
	 * them.
	 */
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	
	/**
	 * Each marker gets its own overlay holding a single item; the title carries "type:id" and the
	 * snippet the label, which onTap reads back.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors the drawable's bottom centre on the point, so a pin's tip
			// marks the spot.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// ItemizedOverlay needs populate() after items change before it can draw or hit-test
			// them.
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
			final OverlayItem item = mOverlays.get(index);
			final String itemid = item.getTitle();
			String text = item.getSnippet();
			
			// Own-location items carry the snippet "current" and an empty title; every other
			// marker shows its name in the map header.
			if(text != "current") {
				TextView tv = (TextView) findViewById(R.id.maphead);
				tv.setVisibility(View.VISIBLE);
				UI.setText(R.id.maphead, text);
				tv.setTextColor(Color.WHITE);
				
				if ((tv.getText()).equals("")) {
					TranslateAnimation hide = new TranslateAnimation(0, 0, 0, 100);
					hide.setDuration(1000);
					hide.setFillAfter(true);
				}
	
				// Clicking the header does the same refresh and launch as a list row, using the
				// "type:id" title of the tapped marker.
				tv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						
						final boolean venue = itemid.split(":")[0].equals("venue");
						final String id = itemid.split(":")[1];
						
						final Message msg = new Message();
						msg.obj = (venue ? "venueid" : "eventid") + ":" + id;
						
						if (Check.isConnectedToInternet()) {
							
							String name = DB.getObject("app", "id", App.id).get("name");
							String text = getString(R.string.loading);

							dialog = ProgressDialog.show(App.act, name, text, false, true);
							Thread thread = new Thread(new Runnable() {
								public void run() {
									try {
										List<NameValuePair> pars = new ArrayList<NameValuePair>();
										pars.add(new BasicNameValuePair("appid", App.id));
										pars.add(new BasicNameValuePair(venue ? "venueid" : "eventid", id));
										DB.jsonToDB(Internet.request(venue ? "getVenue" : "getEvent", pars), (venue ? "venueid" : "eventid") + " == " + id);
									} catch (Exception e) {
									}
									startDetail.sendMessage(msg);
								}
							});
							thread.start();
						} else {
							startDetail.sendMessage(msg);
						}
					}
				});
			} else if(text == "current") {
				// Tapping one's own position hides the header and shows a short message instead.
				findViewById(R.id.maphead).setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "Dit is uw locatie", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	}
	
	private GeoPoint oldpoint = null;
	private ArrayList<GeoPoint> result = new ArrayList<GeoPoint>();
	private String id = "";
	
	/**
	 * Feeds GPS fixes into the distance update and the own-location marker.
	 */
	public class MyLocationListener implements LocationListener {

		@Override
		public void onLocationChanged(Location loc) {
			double lat = loc.getLatitude();
			double lng = loc.getLongitude();
			
 			
			// Only the first fix sets current and triggers updateResultsInUi; later fixes leave
			// distances as they were.
			if(!updated) {
				updated = true;

				current = new Location((String) null);
				current.setLatitude(lat);
				current.setLongitude(lng);
				handler.post(updateResults);
			}
 			
 			List<Overlay> mapOverlays = mapView.getOverlays();
 			Drawable drawable = getResources().getDrawable(R.drawable.pointercurrent);
 			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, VenuesEventsTabs.this);
 			// GeoPoint works in millionths of a degree: latitude 52.1 becomes 52100000.
 			point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));

 			// only drop the previous own-location overlay, never a venue marker
 			if(oldpoint != null && mapOverlays.size() > 0)
 				mapOverlays.remove(mapOverlays.size()-1);
 			
 			// Empty title and "current" snippet mark this item as the own location for onTap.
 			OverlayItem overlayitem = new OverlayItem(point, "", "current");

 			itemizedoverlay.addOverlay(overlayitem);
 			mapOverlays.add(itemizedoverlay);

            // oldpoint is null only before the first fix, so the own point joins the zoom set and
            // the map re-fits just once.
            if (point != null && oldpoint == null) {
				points.add(point);
				Zoom();

				oldpoint = point;
			}

		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Disabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(getApplicationContext(), "Gps Enabled",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

	}

	// display a POI with a given pointername (venue.name)
	private void showPOI(TCObject p) {
		// when the coordinates exists

		try {

			// Rows without both coordinates get no marker; a value that fails to parse is caught
			// below with the same effect.
			if (!p.has("lat") || !p.has("lon"))
				return;

			String[] coordinates = { p.get("lat"), p.get("lon") };

			double lat = Double.parseDouble(coordinates[0]);
			double lng = Double.parseDouble(coordinates[1]);

			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = getResources().getDrawable(R.drawable.pointer);
			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(
					drawable, VenuesEventsTabs.this);
			GeoPoint pointer = new GeoPoint((int) (lat * 1E6),
					(int) (lng * 1E6));

			// Added before the overlay so Zoom includes this marker.
			points.add(pointer);

			// The title holds "type:id" for the click path and the snippet the name shown in the
			// header.
			OverlayItem overlayitem = new OverlayItem(pointer, p.get("type") + ":" + p.get("id"), p.get("name"));

			// Set the pointer for the venue
			itemizedoverlay.addOverlay(overlayitem);
			mapOverlays.add(itemizedoverlay);

		} catch (Exception e) {
		}
	}

	// set the view level so we can see all venues shown on the map
	private void Zoom() {
		// Starting at the opposite extremes lets the first point set both bounds.
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;

		// Find the boundaries of the item set
		for (GeoPoint p : points) {
			int lati = p.getLatitudeE6();
			int lon = p.getLongitudeE6();

			maxLatitude = Math.max(lati, maxLatitude);
			minLatitude = Math.min(lati, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}

		// Calculate the lat/lon spans to fit the items
		mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude),
				Math.abs(maxLongitude - minLongitude));
		// Markers at latitude 52000000 and 52100000 give a span of 100000 and a centre of
		// 52050000; longitude is handled the same way.
		mapController.animateTo(new GeoPoint((maxLatitude + minLatitude) / 2,
				(maxLongitude + minLongitude) / 2));

	}

	@Override
	protected boolean isRouteDisplayed() {
		// No route is drawn on this map.
		return false;
	}

	/**
	 * Draws list rows; the resource id is 0 because getView inflates its own layouts.
	 */
	public static class VenueAdapter extends ArrayAdapter {
		private LayoutInflater mInflater;
		final Handler mHandler = new Handler();
		
		public VenueAdapter(List list, ListView listView) {
			super(App.act, 0, list);
			mInflater = LayoutInflater.from(App.act);
		}
		
		private ImageLoader imageLoaderEvent = new ImageLoader();
		private ImageLoader imageLoaderVenue = new ImageLoader();
		/**
		 * Caches a row's views in its tag so recycled rows skip findViewById.
		 */
		private static class Holder {
			TextView text;
			TextView date;
			ImageView icon;
			ImageView arrow;
			LinearLayout tagline;
            TextView distance;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) { 	
			View v = null;
			Object o = getItem(position);
			
	    	// An exact class check, so only TCListObject rows and String separators are drawn;
	    	// anything else, subclasses included, gets an empty view.
	    	if(o.getClass() == TCListObject.class) {
	    		TCListObject tlo = (TCListObject) getItem(position);
	    		Holder holder;
	    		if (convertView == null) {
	    			convertView = mInflater.inflate(R.layout.cell_venue, null);
	    			holder = new Holder();
	    
	    			holder.text = (TextView) convertView.findViewById(R.id.text);
	    			holder.date = (TextView) convertView.findViewById(R.id.date);
	    			holder.distance = (TextView) convertView.findViewById(R.id.distance);
	    			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	    			holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
	    			holder.tagline = (LinearLayout)convertView.findViewById(R.id.tagline);
	    			
	    			convertView.setTag(holder);
		    	} else {
		    		// A recycled view whose tag is not a Holder, such as a separator's TextView,
		    		// fails the cast and a fresh row is inflated.
		    		try {
		    			holder = (Holder) convertView.getTag();
		    		} catch (Exception e) {
		    			convertView = mInflater.inflate(R.layout.cell_venue, null);
	    				holder = new Holder();
	    				
	    	    		holder.text = (TextView) convertView.findViewById(R.id.text);
	    	    		holder.date = (TextView) convertView.findViewById(R.id.date);
	    	    		holder.distance = (TextView) convertView.findViewById(R.id.distance);
	    	    		holder.tagline = (LinearLayout)convertView.findViewById(R.id.tagline);
	    	    		holder.icon = (ImageView) convertView.findViewById(R.id.icon);
	    	    		holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
						convertView.setTag(holder);
		    		}
		    	}
				
				try {
					if(tlo.getText() == null) {
						holder.text.setVisibility(View.GONE);
					} else {
						holder.text.setVisibility(View.VISIBLE);
						holder.text.setText(tlo.getText());
					}
					// Empty date or distance hides that field, so venue rows and rows without a
					// fix show neither.
					if(tlo.getSub2() == "") {
						holder.date.setVisibility(View.GONE);
					} else {
						holder.date.setVisibility(View.VISIBLE);
						holder.date.setText(tlo.getSub2());
					}
					if(tlo.getSub3() == "") {
						holder.distance.setVisibility(View.GONE);
					} else {
						holder.distance.setVisibility(View.VISIBLE);
						holder.distance.setText(tlo.getSub3());
					}
					
					if(tlo.getSub1() != null) {
						String[] temp;					
						// Recycled rows still hold the previous row's chips, so they are cleared
						// before the new tags are added.
						holder.tagline.removeAllViews();
						temp = tlo.getSub1().split(",");
						for (String s:temp) {
							// Skips empty pieces, so an empty tag string adds no chip.
							if(!s.equals("")) {
								View tag = View.inflate(App.act, R.layout.cell_tag, null);
								TextView tv = (TextView)tag.findViewById(R.id.text);
								tv.setText(s);

								holder.tagline.addView(tag);
							}
						}
					}
					
					if(tlo.getImg() == null) {
						holder.icon.setVisibility(View.GONE);
					} else {
						holder.icon.setVisibility(View.VISIBLE);
						// An empty image URL shows the default icon tinted with the placeholder
						// colour; otherwise the loader fetches the URL with that icon as the
						// default.
						if(tlo.getImg().equals(""))
							holder.icon.setImageDrawable(UI.getColorOverlay(tlo.getDefaultresource(), LO.placeholderOverlayColor));
						else {
							imageLoaderVenue.DisplayImage(tlo.getImg(), holder.icon, tlo.getDefaultresource());
						}
					}
				} catch (Exception e) {
					// Any failure while filling the row is logged and the row is returned as far
					// as it was filled.
					Log.d("MelvoVio", "CRASH class: " + convertView.getTag().getClass());
				}
	
	    		v = convertView;
		    	
	    	} else if(o.getClass() == String.class) {
				// Only affects the log below, which reads the item before this one.
				if (position == 0)
					position = 1;
				TextView tv = null;
				
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.separator, null);
					tv = (TextView) convertView.findViewById(R.id.text);
					
					convertView.setTag(tv);
				} else {
					try {						
						tv = (TextView) convertView.getTag();
					} catch (Exception e) {
						convertView = mInflater.inflate(R.layout.separator, null);
						tv = (TextView) convertView.findViewById(R.id.text);
						convertView.setTag(tv);
						if(position > 0)
							Log.d("MelvoVio", "ConvertView fail - this: " + getItem(position).getClass() + "   prev:" + getItem(position - 1).getClass());
						else 
							Log.d("MelvoVio", "ConvertView fail - pos = 0");
					}
				}
				
				// Separator rows show their string as a heading in the separator colour.
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setText((String)o);

				v = convertView;
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				v = new View(App.act);
			}

			return v;
		}
		
	}
	
	/**
	 * Tab 1 shows the switcher's first child and tab 2 the second; the guards stop showPrevious or
	 * showNext from moving when already there.
	 */
	public void clickTab1(View v) {
		UI.show(R.id.tvt1b);
		UI.show(R.id.tvt2);

		UI.hide(R.id.tvt2b);
		UI.hide(R.id.tvt1);

		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);

		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() > 0)
			sw.showPrevious();
	}

	/**
	 * Swaps the selected and unselected header views and images the other way round from
	 * clickTab1.
	 */
	public void clickTab2(View v) {
		UI.show(R.id.tvt1);
		UI.show(R.id.tvt2b);

		UI.hide(R.id.tvt2);
		UI.hide(R.id.tvt1b);

		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);

		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() == 0)
			sw.showNext();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener was registered in onCreate, so it is removed when the screen goes.
		((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(mlocListener);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Set back to this screen on return so startDetail and the adapter keep acting on it, and
		// the notification bar is refreshed.
		App.act = this;
		if (App.notify.length() > 0) {
			UI.notify(App.notify, App.notifycolor);
		} else {
			UI.hideNotification(false);
		}
	}
	
}
