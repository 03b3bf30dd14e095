/*
 * Simulates two GPS fixes on the tent screen. The first is stored as the tent's position when its
 * button is tapped; the second lies north of it. The screen must then give the distance and
 * direction back to the tent. at builds a GPS-provider Location from degrees.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class FindMyTentTest {

	static Location at(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		return l;
	}

	@Test
	public void keepsTheTentAndShowsTheWayBackToIt() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		FindMyTent screen = (FindMyTent) h.open(FindMyTent.class, new Intent().putExtra("title", "MY TENT"));
		assertTrue(h.texts().contains("Waiting for your position…"));
		ShadowLocationManager gps = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));

		gps.simulateLocation(at(51.0500, 3.7300));
		Host.settle();
		assertTrue(h.tap("My tent is here"));
		// later, 100 m north of it
		gps.simulateLocation(at(51.0509, 3.7300));
		Host.settle();
		assertTrue(h.texts().contains("Your tent: 100 m south"));
		assertEquals(2, screen.mapView.getOverlays().size());
	}

}
