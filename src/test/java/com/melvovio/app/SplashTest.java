package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	@Test
	public void eachAppTypeOpensItsHomeScreen() throws Exception {
		Host.startServer();
		// Each pair is an app id and the simple name of the home it must open; the empty id must
		// end on the app list.
		String[][] homes = { { "1538", "TCLauncherEvent" }, { "2010", "TCLauncherEvent" }, { "2001", "TCLauncherVenue" },
				{ "2002", "VenueAppTabs" }, { "2004", "TCLauncherList" }, { "2005", "TCLauncherV2" },
				{ "2008", "TCLauncherRestoTabs" }, { "2000", "Advertisement" }, { "", "AppList" } };
		for (String[] home : homes)
			assertEquals(home[0], home[1], new Host().start(home[0]).getClass().getSimpleName());

		// the app with a launcher background shows it first, then its home
		Host h = new Host();
		h.start("2000");
		// tap returns false when no view shows the text, so this fails if the background shows no
		// Skip.
		assertTrue(h.tap("Skip"));
		assertEquals(TCLauncher.class, h.current.getClass());
	}

	@Test
	public void aSecondStartKeepsTheStoredContentAndStartsWithoutTheServer() throws Exception {
		Host.startServer();
		new Host().start("1538");
		assertEquals("1384000000", DB.getObject("app", "id", "1538").get("timestamp"));

		ContentValues cv = new ContentValues();
		cv.put("title", "Hall map");
		// The local edit to a launcher title must survive the next start rather than be replaced
		// from the server.
		DB.update("launchers", cv, "id == '6503'");
		assertEquals(TCLauncherEvent.class, new Host().start("1538").getClass());
		assertEquals("Hall map", DB.getObject("launchers", "id", "6503").get("title"));

		// Port 1 leaves plain http with nowhere to go; startServer in the finally block puts the
		// proxy port back for later tests.
		System.setProperty("http.proxyPort", "1");
		try {
			assertEquals(TCLauncherEvent.class, new Host().start("1538").getClass());
		} finally {
			Host.startServer();
		}
	}

	@Test
	public void aHomeWhoseOnlyTileOpensNoScreenStaysOpen() throws Exception {
		App.id = "1538";
		Host.startServer();
		// importApp fills the database without Splash, so a home can be opened directly with a
		// chosen event or venue.
		Host.importApp();
		// this event's and this venue's only tile is an ad module, which has no screen of its own
		Host h = new Host();
		assertFalse(h.open(TCLauncherEvent.class, new Intent().putExtra("eventid", "6005")).isFinishing());
		App.curVenueId = "6103";
		assertFalse(h.open(TCLauncherVenue.class, new Intent()).isFinishing());
	}

	@Test
	public void aHomeThatClosesStopsTurningItsAds() throws Exception {
		Host.startServer();
		// the event, venue and city guide homes each turn two ads
		for (String app : new String[] { "1538", "2001", "2005" }) {
			Host h = new Host();
			Activity home = h.start(app);
			h.back();
			assertTrue(app, home.isDestroyed());
			// Twenty seconds of looper time runs any ad timer still posted, then the test asks
			// that nothing be left scheduled.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
			assertEquals(app, Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		}
	}

}
