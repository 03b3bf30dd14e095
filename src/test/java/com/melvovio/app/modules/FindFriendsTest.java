/*
 * Tests the friends map. Friend positions come from the test server and the user's own position
 * comes from a simulated GPS fix; each becomes an overlay on the map view. markers waits for the
 * overlays and encodes each one as its snippet and latitude in micro-degrees. It keeps them in a
 * TreeSet, so the order does not depend on when they arrived. A refresh appends a new set of
 * overlays after the old ones, which is why the second read starts at index 3. The last test
 * checks that the location listener is dropped when the screen finishes.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.actionbarsherlock.R;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class FindFriendsTest {

	/** The markers the screen put on the map, from the n-th on: "snippet@latE6". */
	static TreeSet<String> markers(FindFriends screen, int from) throws Exception {
		// The live overlay list is kept, so each settle's additions are seen without fetching the
		// list again.
		List<Overlay> overlays = screen.mapView.getOverlays();
		// Waits up to 50 settles for at least three overlays from index from on; it does not fail
		// if they never come and leaves that to the caller's assertion.
		for (int i = 0; i < 50 && overlays.size() < from + 3; i++)
			Host.settle();
		TreeSet<String> out = new TreeSet<String>();
		for (Overlay o : overlays.subList(from, overlays.size())) {
			// Each overlay holds a single item, so item 0 is its marker.
			OverlayItem item = ((FindFriends.HelloItemizedOverlay) o).createItem(0);
			// Latitude E6 is degrees times a million: 51.05 becomes 51050000.
			out.add(item.getSnippet() + "@" + item.getPoint().getLatitudeE6());
		}
		return out;
	}

	@Test
	public void putsTheFriendsLastPositionsOnTheMapAndNamesATappedOne() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		FindFriends screen = (FindFriends) h.open(FindFriends.class, new Intent().putExtra("title", "FRIENDS"));
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(51.05);
		here.setLongitude(3.73);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		// Sara has told no position
		assertEquals("[Lena Maes@51051200, Tom Peeters@51048600, me@51050000]", markers(screen, 0).toString());
		((FindFriends.HelloItemizedOverlay) screen.mapView.getOverlays().get(0)).onTap(0);
		Host.settle();
		// The first marker's name must appear among the screen's texts after the tap.
		String name = ((FindFriends.HelloItemizedOverlay) screen.mapView.getOverlays().get(0)).createItem(0).getSnippet();
		assertTrue(h.texts().contains(name));

		// Tom walks on and his phone tells the server; refresh shows him there
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		// Posts a new position to the test server as the friend's phone would; 51.0470 later reads
		// as 51047000.
		p.add(new BasicNameValuePair("user", "{\"fbid\":\"4102\",\"name\":\"Tom Peeters\",\"lat\":\"51.0470\",\"lon\":\"3.7250\"}"));
		p.add(new BasicNameValuePair("friends", "[]"));
		Internet.request("insertFbFriends", p);
		screen.findViewById(R.id.refresh).performClick();
		// The refresh appends fresh overlays, so the check skips the first three.
		assertTrue(markers(screen, 3).contains("Tom Peeters@51047000"));
	}

	@Test
	public void withGpsOffTheFriendsAreShownAnyway() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		// GPS is turned off before the screen opens, so no fix ever comes, and the friends must
		// load anyway.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		FindFriends screen = (FindFriends) new Host().open(FindFriends.class, new Intent().putExtra("title", "FRIENDS"));
		assertTrue(markers(screen, 0).contains("Lena Maes@51051200"));
	}

	@Test
	public void leavingBeforeAFixStopsTheGps() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		FindFriends screen = (FindFriends) h.open(FindFriends.class, new Intent().putExtra("title", "FRIENDS"));
		ShadowLocationManager gps = shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE));
		// While it waits for a fix, the screen holds exactly one location listener.
		assertEquals(1, gps.getLocationUpdateListeners().size());
		screen.finish();
		// follow lets the finish run through, after which no listener may remain.
		h.follow();
		assertTrue(gps.getLocationUpdateListeners().isEmpty());
	}

}
