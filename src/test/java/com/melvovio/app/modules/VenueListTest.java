/*
 * Tests the venue list and its map for one app. Venues that stand close together share one map
 * marker until that marker is tapped. A tag filter keeps to the current app's venues. Leaving the
 * list unregisters its location listener.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.actionbarsherlock.R;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VenueListTest {

	/** A tap on the i-th marker, as the map hands it to its overlay. */
	static void tapMarker(MapView map, int i) throws Exception {
		// onTap(int) is protected in ItemizedOverlay, so reflection with setAccessible is needed
		// to call it from a test.
		Method tap = ItemizedOverlay.class.getDeclaredMethod("onTap", int.class);
		tap.setAccessible(true);
		// The overlay is read fresh on each call, because a tap can replace the map's overlay.
		tap.invoke(map.getOverlays().get(0), i);
	}

	@Test
	public void venuesNearEachOtherShareAMarkerUntilItIsTapped() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("2005");
		assertTrue(h.tap("Places"));
		// Each venue row shows its name followed by its type.
		assertTrue(h.texts().containsAll(Arrays.asList("Grote Markt", "Square", "Town Hall", "Culture", "Riverside Park", "Park")));

		assertTrue(h.tap("Map"));
		MapView map = (MapView) h.current.findViewById(R.id.mapview);
		ItemizedOverlay<?> markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
		// There are three venues but two markers, because two of the venues share one marker.
		assertEquals(2, markers.size());
		// Tapping the shared marker splits it, so the rebuilt overlay holds one marker per venue,
		// three in all.
		tapMarker(map, 0);
		markers = (ItemizedOverlay<?>) map.getOverlays().get(0);
		assertEquals(3, markers.size());
		tapMarker(map, 1);
		// A tap on a single marker brings up a venue name; tapping that name opens the venue's
		// info screen with the venue id as the id extra.
		assertTrue(h.tap("Town Hall"));
		assertEquals(InfoVenue.class, h.current.getClass());
		assertEquals("6351", h.current.getIntent().getStringExtra("id"));
	}

	@Test
	public void aTagListsOnlyTheAppsVenuesAndStopsLocatingWhenLeft() throws Exception {
		Host.startServer();
		// Both apps are imported into the same tables, and App.id is left on the second app, so
		// the filter can be seen to keep to the current app.
		App.id = "1538";
		Host.importApp();
		App.id = "2005";
		Host.importApp();
		Host h = new Host();
		Activity list = h.open(VenueList.class, new Intent().putExtra("tag", "Hall"));
		// That venue belongs to the other app, so the Hall tag gives it no row here.
		assertFalse(h.texts().contains("Hall 1"));
		// Going back must remove the location listener; the shadow LocationManager lists every
		// listener still registered.
		h.back();
		assertTrue(shadowOf((LocationManager) list.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());

		// The Culture tag matches a venue of the current app, so that venue is listed.
		h.open(VenueList.class, new Intent().putExtra("tag", "Culture"));
		assertTrue(h.texts().contains("Town Hall"));
	}

}
