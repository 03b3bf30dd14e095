/*
 * Tests the restaurant information group, an ActivityGroup whose Info child shows the address,
 * hours, phones, links and parking text. Pages opened from Info run inside the group, and
 * finishing such a page brings Info back. Closing the group leaves no scheduled ad work on the
 * main looper.
 */
package com.melvovio.app.restoflavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;

import com.melvovio.app.Host;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.restoflavor.modules.Info;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoManagerTest {

	@Test
	public void showsTheRestaurantAndKeepsItsPagesInTheGroup() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.typeid = "8";
		// The information shown is that of App.curVenueId, so it is set before opening.
		App.curVenueId = "3101";
		// as a module 21 launcher of a restaurant opens it
		Host h = new Host();
		ActivityGroup group = (ActivityGroup) h.open(InfoManager.class, new Intent().putExtra("title", "Info"));
		assertTrue(h.texts().containsAll(Arrays.asList("Grote Markt 5, 9000 Gent", "+32 9 222 33 44", "Mon - Fri",
				"11:30 - 22:00", "+32 9 222 33 45", "http://www.sole.example/centrum", "centrum@sole.example",
				"Parking Vrijdagmarkt, 300 m.")));

		h.tap("+32 9 222 33 44");
		// A phone tap leaves the app as a tel: intent, recorded first in external.
		assertEquals("tel:+32 9 222 33 44", h.external.get(0).getData().toString());

		// The page opened from the parking row stays inside the group, so it is read from the
		// group's local activity manager and not from h.current.
		h.tap("Parking Vrijdagmarkt");
		Activity page = group.getLocalActivityManager().getCurrentActivity();
		assertEquals(Webview.class, page.getClass());
		// The parking text reaches the web view as html, not as a URL.
		assertEquals("Parking Vrijdagmarkt, 300 m.", page.getIntent().getStringExtra("html"));
		// back from the page shows the information again
		group.finishFromChild(page);
		assertEquals(Info.class, group.getLocalActivityManager().getCurrentActivity().getClass());
		assertTrue(h.texts().contains("Grote Markt 5, 9000 Gent"));
	}

	@Test
	public void theRestaurantsAdStopsWhenTheInformationCloses() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.typeid = "8";
		App.curVenueId = "3101";
		Host h = new Host();
		Activity group = h.open(InfoManager.class, new Intent().putExtra("title", "Info"));
		h.back();
		// Back must destroy the group, not just pause it.
		assertTrue(group.isDestroyed());
		// Idling runs every callback that falls due; ZERO from getNextScheduledTaskTime means
		// nothing is left queued, so the ad's repeat ended with the group.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

}
