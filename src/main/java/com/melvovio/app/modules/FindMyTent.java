package com.melvovio.app.modules;

import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.UI;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Find my tent: "My tent is here" keeps the current position as the tent (private file
 * "tentLocation", "lat;lon" as FindFriends keeps its own). The map shows the tent and the user,
 * followed while the screen is open, and the bar above it tells the way: distance and direction.
 */
public class FindMyTent extends MapActivity {

	MapView mapView;
	LocationManager lm;
	Location current;

	LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location loc) {
			current = loc;
			show();
		}

		public void onProviderDisabled(String p) {
		}

		public void onProviderEnabled(String p) {
		}

		public void onStatusChanged(String p, int status, Bundle extras) {
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		// This screen is not a TCActivity, so it registers itself as App.act here.
		App.act = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findmytent);
		if (getIntent().hasExtra("title"))
			UI.setTitle(getIntent().getStringExtra("title"));

		mapView = (MapView) findViewById(R.id.mapview);
		mapView.setBuiltInZoomControls(true);
		lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The last GPS fix lets the map show something before the first update arrives. It may be
		// null.
		current = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// An interval and a distance of 0 deliver every fix, and each fix redraws the map.
		lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener);
		show();
	}

	@Override
	protected void onDestroy() {
		// Without this, location updates would go on after the screen is closed.
		lm.removeUpdates(listener);
		super.onDestroy();
	}

	public void saveTent(View v) {
		// Without a fix there is no position to store.
		if (current == null)
			return;
		try {
			FileOutputStream fos = openFileOutput("tentLocation", MODE_PRIVATE);
			// MODE_PRIVATE overwrites the file, so only the latest tent is kept, for example
			// "52.37;4.89".
			fos.write((current.getLatitude() + ";" + current.getLongitude()).getBytes());
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		show();
	}

	/** The stored tent, or null before one is stored. */
	Location getTent() {
		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(openFileInput("tentLocation")));
			String[] l = br.readLine().split(";");
			br.close();
			Location tent = new Location((String) null);
			tent.setLatitude(Double.parseDouble(l[0]));
			tent.setLongitude(Double.parseDouble(l[1]));
			return tent;
		} catch (IOException e) {
			return null;
		}
	}

	/** Puts the tent and the user on the map, both in view, and tells the way from the user to the tent. */
	void show() {
		Location tent = getTent();
		List<Overlay> overlays = mapView.getOverlays();
		// The markers are rebuilt on every call, so a moved position leaves no old marker behind.
		overlays.clear();
		if (tent != null)
			overlays.add(new Marker(getResources().getDrawable(R.drawable.pointer), tent));
		if (current != null)
			overlays.add(new Marker(getResources().getDrawable(R.drawable.pointercurrent), current));

		if (tent != null && current != null) {
			// the bearing in steps of 45 degrees: 0 north, 1 north-east, ... 7 north-west
			int direction = Math.round((current.bearingTo(tent) + 360) % 360 / 45) % 8;
			// The distance is in metres, rounded to a whole number.
			UI.setText(R.id.maphead, getString(R.string.tent_way, Math.round(current.distanceTo(tent)),
					getResources().getStringArray(R.array.compass)[direction]));
			GeoPoint a = point(current), b = point(tent);
			// twice the span, so that neither marker sits on the edge
			mapView.getController().zoomToSpan(2 * Math.abs(a.getLatitudeE6() - b.getLatitudeE6()),
					2 * Math.abs(a.getLongitudeE6() - b.getLongitudeE6()));
			mapView.getController().animateTo(new GeoPoint((a.getLatitudeE6() + b.getLatitudeE6()) / 2,
					(a.getLongitudeE6() + b.getLongitudeE6()) / 2));
		} else {
			// With no fix the bar shows that it is waiting. With a fix but no tent it shows that
			// none is stored.
			UI.setText(R.id.maphead, getString(current == null ? R.string.tent_waiting : R.string.tent_none));
			if (current != null || tent != null) {
				mapView.getController().animateTo(point(current != null ? current : tent));
				mapView.getController().setZoom(17);
			}
		}
	}

	private static GeoPoint point(Location l) {
		// GeoPoint takes millionths of a degree, so 52.37 becomes 52370000.
		return new GeoPoint((int) (l.getLatitude() * 1e6), (int) (l.getLongitude() * 1e6));
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/** One marker at a position. */
	private class Marker extends ItemizedOverlay<OverlayItem> {
		private final OverlayItem item;

		Marker(Drawable drawable, Location l) {
			// boundCenterBottom puts the bottom centre of the pin on the position.
			super(boundCenterBottom(drawable));
			item = new OverlayItem(point(l), null, null);
			// populate() reads size() and createItem, so it must run after item is set.
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return item;
		}

		@Override
		public int size() {
			return 1;
		}
	}
}
