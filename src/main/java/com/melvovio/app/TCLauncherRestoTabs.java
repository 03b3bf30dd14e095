/*
 * Lists all venues of the current app and marks those with coordinates on a map, while two tabs
 * switch a ViewSwitcher between its children. onCreate fills the list adapter and the marker
 * overlay in one pass over the venues. It also stores each marker's point in points so Zoom can
 * fit the map around them. Picking a list row or tapping a marker's caption calls loadVenue, which
 * refreshes the venue from the server on a worker thread when online and then posts to
 * startDetail. That handler closes the progress dialog and opens TCLauncherResto for the venue id.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TCLauncherRestoTabs extends MapActivity {

	private MapView mapView;
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	private ProgressDialog dialog;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onResume() {
		// App.act must point at this activity whenever it is shown, since VenueAdapter and the
		// progress dialog in loadVenue use it as their context.
		App.act = this;
		super.onResume();
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venuetabs);
		// Set before VenueAdapter is created below, because its field initializer reads App.act.
		App.act = this;

		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}
		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception e) {
		}

		if (getIntent().hasExtra("title"))
			UI.setTitle(getIntent().getStringExtra("title"));
		else
			UI.setTitle("img");
		
		Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
		HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

		// The app's venues, ordered numerically by order_value.
		List<TCObject> venues = DB.getListFromDb("venues", "appid", App.id, "order_value +0");
		List<TCListObject> listitems = new ArrayList<TCListObject>();

		// fill in list
		for (TCObject venue : venues) {
			String imgurl = "";
			if (venue.has("image1")) {
				imgurl = venue.get("image1");
			}
			// A venue without image1 gets an empty URL, which VenueAdapter shows as the tinted
			// default venue icon.
			listitems.add(new TCListObject(venue.get("id"), venue.get("name"), null, null, null, imgurl, R.drawable.l_def_venues));

			if (venue.has("lat") && venue.has("lon")) {
				String[] coordinates = {
						venue.get("lat"),
						venue.get("lon")};

				double lat = Double.parseDouble(coordinates[0]);
				double lng = Double.parseDouble(coordinates[1]);

				// GeoPoint takes microdegrees: a latitude of 52.37 becomes 52370000, and the cast
				// drops any further decimals.
				GeoPoint point = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
				points.add(point);

				// Create an OverlayItem with pin for points
				OverlayItem overlayitem = new OverlayItem(point, venue.get("id"), venue.get("name"));
				itemizedoverlay.addOverlay(overlayitem);
			}
		}

		// creates the list view adapter using the venuelist
		ListView lv = (ListView) findViewById(android.R.id.list);
		lv.setAdapter(new VenueAdapter(listitems, lv));

		// plugin click event
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The row's TCListObject carries the venue id.
				String id = ((TCListObject) arg0.getAdapter().getItem(arg2)).getId();
				loadVenue(id);
			}
		});

		// set up map component
		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setStreetView(true);
		mapView.setBuiltInZoomControls(true);
		// Starting zoom only; Zoom refits the map to the markers.
		mapView.getController().setZoom(14);

		// add the venue markers to the map overlay
		mapView.getOverlays().add(itemizedoverlay);
		
		// zooms the map based on all markers from the venuelist
		Zoom();
	}

	/**
	 * Loads the venue from the server and starts the detail view
	 *
	 * @param id venue id
	 */
	private void loadVenue(String id) {
		// The name comes from the local venue row and titles the progress dialog.
		final String name = DB.getObject("venues", "id", id).get("name");
		Message msg = new Message();
		msg.obj = id;

		String text = getString(R.string.loading);	

		// Offline, the detail screen opens at once with whatever the local database holds.
		if (Check.isConnectedToInternet()) {
			dialog = ProgressDialog.show(App.act, name, text, false, true);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// Request or storage failures are swallowed so the message below is still sent
					// and the detail screen opens.
					try {
						List<NameValuePair> pars = new ArrayList<NameValuePair>();
						pars.add(new BasicNameValuePair("appid", App.id));
						pars.add(new BasicNameValuePair("venueid", id));

						DB.jsonToDB(Internet.request("getVenue", pars), "venueid == " + id);
					} catch (Exception e) {
					}
					// The handler was created on the main thread, so sending from this worker
					// thread runs the dismissal and activity start on the UI thread.
					startDetail.sendMessage(msg);
				}
			}).start();
		} else {
			startDetail.sendMessage(msg);
		}
	}

	private Handler startDetail = new Handler() {
		@Override
		public void dispatchMessage(android.os.Message msg) {
			String id = (String) msg.obj;
			// dialog is only set on the online path; the checks avoid dismissing a missing or
			// already closed dialog.
			if (dialog != null)
				if (dialog.isShowing())
					dialog.dismiss();

			Intent intent = new Intent(TCLauncherRestoTabs.this, TCLauncherResto.class);
			intent.putExtra("id", id);
			intent.putExtra("title", DB.getObject("venues", "id", id).get("name"));
			startActivity(intent);
		};
	};

	/**
	 * Zooms the map to all markers
	 */
	private void Zoom() {
		// Scans points for the bounding box of all markers, then zooms to its span and centres on
		// its middle. Markers at latitudes 52.0 and 52.2 (52000000 and 52200000) give a latitude
		// span of 200000 and a centre of 52100000; a single marker gives a span of zero.
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE;
		int maxLongitude = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			int lati = p.getLatitudeE6();
			int lon = p.getLongitudeE6();

			maxLatitude = Math.max(lati, maxLatitude);
			minLatitude = Math.min(lati, minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude);
		}

		mapView.getController().zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
		mapView.getController().animateTo(new GeoPoint((maxLatitude + minLatitude) / 2, (maxLongitude + minLongitude) / 2));
	}

	/**
	 * Swaps both tab images and moves the switcher back to child 0 if a later child is showing.
	 */
	public void clickTab1(View v) {
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);
		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		if (sw.getDisplayedChild() > 0)
			sw.showPrevious();
	}

	public void clickTab2(View v) {
		((ImageView) findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		((ImageView) findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		ViewSwitcher sw = (ViewSwitcher) findViewById(R.id.switcher);
		// showNext runs only from child 0, so repeated taps keep the switcher on child 1.
		if (sw.getDisplayedChild() == 0)
			sw.showNext();
	}

	/**
	 * 
	 * Venue list adapter
	 *
	 */
	public static class VenueAdapter extends ArrayAdapter<TCListObject> {
		/**
		 * App.act is read when the adapter is constructed, so it must already point at the
		 * activity.
		 */
		private LayoutInflater li = LayoutInflater.from(App.act);
		private ImageLoader il = new ImageLoader();

		/**
		 * Basic adapter to use for a list with TCListObjects
		 */
		public VenueAdapter(List<TCListObject> list, ListView listView) {
			super(App.act, 0, list);
		}

		@Override
		public View getView(int position, View convertview, ViewGroup parent) {
			// Only exact TCListObject items are drawn; anything else, subclasses included, gets an
			// empty placeholder View.
			if (getItem(position).getClass() == TCListObject.class) {
				TCListObject tlo = getItem(position);
				Holder holder;

				// A cell is inflated only when there is nothing to recycle; the Holder keeps its
				// text and icon views so lookups happen once per cell. Distance, tagline and date
				// are hidden for venues.
				if (convertview == null) {
					convertview = li.inflate(R.layout.cell_venue, null);
					holder = new Holder();

					holder.text = (TextView) convertview.findViewById(R.id.text);
					holder.icon = (ImageView) convertview.findViewById(R.id.icon);

					convertview.findViewById(R.id.distance).setVisibility(View.GONE);
					convertview.findViewById(R.id.tagline).setVisibility(View.GONE);
					convertview.findViewById(R.id.date).setVisibility(View.GONE);

					convertview.setTag(holder);
				} else {
					try {
						// A recycled view whose tag is not a Holder is replaced by a fresh cell.
						holder = (Holder) convertview.getTag();
					} catch (Exception e) {
						convertview = li.inflate(R.layout.cell_venue, null);
						holder = new Holder();

						holder.text = (TextView) convertview.findViewById(R.id.text);
						holder.icon = (ImageView) convertview.findViewById(R.id.icon);

						convertview.findViewById(R.id.distance).setVisibility(View.GONE);
						convertview.findViewById(R.id.tagline).setVisibility(View.GONE);
						convertview.findViewById(R.id.date).setVisibility(View.GONE);

						convertview.setTag(holder);
					}
				}
				try {
					if (tlo.getText() == null)
						holder.text.setVisibility(View.GONE);
					else
						holder.text.setText(tlo.getText());

					// A null image hides the icon. An empty string shows the default resource
					// tinted with the placeholder colour, and any other value is loaded by URL
					// with the default resource passed to the loader.
					if (tlo.getImg() == null)
						holder.icon.setVisibility(View.GONE);
					else {
						// Made visible again because a recycled cell may have hidden it.
						holder.icon.setVisibility(View.VISIBLE);
						
						if( tlo.getImg().equals( "" ) ) {
							holder.icon.setImageDrawable( UI.getColorOverlay( tlo.getDefaultresource(), LO.placeholderOverlayColor ) );	
						} else {						
							il.DisplayImage(tlo.getImg(), holder.icon, tlo.getDefaultresource());
						}
					}

				} catch (Exception e) {
					// Binding errors are logged with the tag's class instead of stopping the list.
					Log.d("VenueList", "CRASH class: " + convertview.getTag().getClass());
				}
			} else {
				return new View(App.act);
			}
			return convertview;
		}

		/**
		 * View holder
		 */
		private static class Holder {
			TextView text;
			ImageView icon;
		}

	}

	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {

		/**
		 * Index i here matches the index passed to createItem and onTap.
		 */
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors the marker so its bottom centre sits on the point.
			super(boundCenterBottom(defaultMarker));
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			// populate() makes ItemizedOverlay reread size() and createItem, so new markers are
			// drawn and tappable only after it runs.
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
			// The snippet holds the venue name and the title holds the venue id, as set in
			// onCreate.
			String text = item.getSnippet();
			TextView tv = (TextView) findViewById(R.id.maphead);
			tv.setVisibility(View.VISIBLE);
			UI.setText(R.id.maphead, text);
			tv.setTextColor(Color.WHITE);

			if (tv.getText().equals("")) {
				TranslateAnimation hide = new TranslateAnimation(0, 0, 0, 100);
				hide.setDuration(1000);
				hide.setFillAfter(true);

			}

			// The caption view is shared by all markers, so its listener is replaced on each tap
			// and loads the venue tapped last.
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String id = item.getTitle();
					loadVenue( id );
				}
			});

			// Returning true marks the tap as handled.
			return true;
		}
	}
}
