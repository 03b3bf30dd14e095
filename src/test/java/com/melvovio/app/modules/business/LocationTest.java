/*
 * Tests the business location screen. It shows the address and travel info, and it marks the
 * user's position once a location fix arrives. Its location listener is removed when the screen is
 * left, even before any fix.
 */
package com.melvovio.app.modules.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.melvovio.app.Host;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

	@Test
	public void marksTheUsersPositionOnTheMapAndShowsTheTravelInfo() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		App.curVenueId = "3001";
		Host h = new Host();
		h.open(Location.class, new Intent().putExtra("title", "LOCATION"));
		// The address is a single text, with line breaks between name, street and city.
		assertTrue(h.texts().contains("Brightline Services\nStationsstraat 12\n2000 Antwerpen"));

		android.location.Location fix = new android.location.Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(51.2);
		fix.setLongitude(4.4);
		// The shadow LocationManager delivers the fix to every listener registered for updates.
		shadowOf((LocationManager) h.current.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// settle runs the pending work, so the marker is in place before the map is read.
		Host.settle();
		MapView map = (MapView) h.current.findViewById(R.id.mapview);
		// The first overlay holds the user's own marker, and its item sits at the fix.
		GeoPoint p = ((Location.MeMarker) map.getOverlays().get(0)).createItem(0).getPoint();
		// GeoPoint keeps degrees times one million as ints: 51.2 becomes 51200000 and 4.4 becomes
		// 4400000.
		assertEquals(51200000, p.getLatitudeE6());
		assertEquals(4400000, p.getLongitudeE6());

		h.tap("Travel info");
		assertEquals(Webview.class, h.current.getClass());
		// Travel info opens the web view with HTML text instead of a URL; trim drops the
		// whitespace around that text.
		assertEquals("Tram 9 to the stop Station, then two minutes on foot.", h.current.getIntent().getStringExtra("html").trim());
	}

	@Test
	public void leavingBeforeTheFirstFixStopsLocating() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		App.curVenueId = "3001";
		Host h = new Host();
		Activity map = h.open(Location.class, new Intent().putExtra("title", "LOCATION"));
		LocationManager lm = (LocationManager) map.getSystemService(Context.LOCATION_SERVICE);
		// The screen starts listening as soon as it opens, so a listener exists before any fix.
		assertFalse(shadowOf(lm).getLocationUpdateListeners().isEmpty());
		h.back();
		// Going back before the first fix still removes the listener.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

}
