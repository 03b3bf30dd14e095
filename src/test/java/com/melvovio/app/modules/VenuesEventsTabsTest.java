/*
 * Checks the tabbed list of venues and events. It covers what the list shows for an app, how the
 * eventid and tag extras narrow it, and how distances appear after a location fix. It also checks
 * that leaving the list stops location updates.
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

import com.melvovio.app.Host;
import com.melvovio.app.TCLauncherVenue;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VenuesEventsTabsTest {

	@Test
	public void listsTheVenuesAndEventsOfTheEventAndOpensTheTappedVenue() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		// The screen is reached from the home tile of app 1538.
		assertTrue(h.tap("Halls and events"));
		// Event rows show their date range and type next to their names.
		assertTrue(h.texts().containsAll(Arrays.asList("Hall 1", "Hall 2", "Expo Restaurant", "Barista Championship",
				"1 Jan 2013 till 31 Dec 2099", "Competition")));

		assertTrue(h.tap("Hall 2"));
		assertEquals(TCLauncherVenue.class, h.current.getClass());
		// A venue opens its own launcher screen; comparing the whole text list pins it to exactly
		// these two tiles.
		assertEquals(Arrays.asList("Stand list", "Notes"), h.texts());
	}

	@Test
	public void eachTagKeepsToTheEventAndDistancesFollowTheFirstFix() throws Exception {
		Host.startServer();
		App.id = "2005";
		Host.importApp();
		App.id = "1538";
		// Both apps are imported, so the filter can be shown to keep to event 1181 even when
		// another app has a matching tag.
		Host.importApp();
		Host h = new Host();
		// The tag extra holds several tags separated by semicolons; rows match any of them but
		// stay within the given event.
		Activity tabs = h.open(VenuesEventsTabs.class, new Intent().putExtra("eventid", "1181").putExtra("tag", "Culture;Hall"));
		assertTrue(h.texts().containsAll(Arrays.asList("Hall 1", "Hall 2", "Barista Championship")));
		// This venue carries the Culture tag but belongs to the other app, so it is left out.
		assertFalse(h.texts().contains("Town Hall"));

		// at feeds one location fix; each row then shows its distance from that point in
		// kilometres, with one decimal.
		h.at(51.0246, 3.6935);
		// the rows at Hall 2 first, the Pastry Masterclass in the Expo Restaurant last
		assertEquals("0.0km", h.texts().get(6));
		// The nearest row's distance comes early in the list and the farthest one ends it.
		assertEquals("0.2km", h.texts().get(h.texts().size() - 1));

		h.back();
		// Leaving the tabs must unregister their location listener as well.
		assertTrue(shadowOf((LocationManager) tabs.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void withoutAnEventOrVenueTheAppsVenuesAndEventsAreListed() throws Exception {
		Host.startServer();
		App.id = "1538";
		Host.importApp();
		Host h = new Host();
		// With neither eventid nor venue given, the tabs list every venue and event of App.id.
		h.open(VenuesEventsTabs.class, new Intent().putExtra("title", "HALLS AND EVENTS"));
		assertTrue(h.texts().containsAll(Arrays.asList("Hall 1", "Expo Restaurant", "Barista Championship")));
	}

}
