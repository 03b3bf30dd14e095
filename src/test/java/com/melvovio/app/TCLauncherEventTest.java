/*
 * Drives the event home screen of app 1538, which belongs to event 1181, through a Host. The tests
 * check the paged module grid, the update box, the rotating sponsor ad, and the favourite and
 * share buttons. Each test starts the server first and then a Host, whose start call returns the
 * home activity. Taps and followed intents then move Host.current, and intents that leave the app
 * collect in Host.external.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.actionbarsherlock.R;
import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TCLauncherEventTest {

	@Test
	public void theModulesStandInPagesOfNineAndATileOpensItsModule() throws Exception {
		Host.startServer();
		Host h = new Host();
		Activity home = h.start("1538");
		// the launcher leaves out the ad (29) and speaker (40) rows
		int tiles = DB.getSize("launchers", "moduletypeid NOT IN ('29', '40') AND eventid", "1181");
		ViewPager pager = (ViewPager) home.findViewById(R.id.viewerpager);
		// The page count is the tile count divided by nine, rounded up: 19 tiles give (19 + 8) / 9
		// = 3 pages, and 18 tiles give 26 / 9 = 2. The adapter count and the number of pager child
		// views must match.
		assertEquals((tiles + 8) / 9, pager.getAdapter().getCount());
		assertEquals((tiles + 8) / 9, ((ViewGroup) home.findViewById(R.id.pager)).getChildCount());
		// A full first page of nine only holds while the data has at least nine tiles.
		assertEquals(9, ((GridView) pager.getChildAt(0)).getAdapter().getCount());

		assertTrue(h.tap("Side events"));
		assertEquals(EventList.class, h.current.getClass());
		assertEquals("1181", h.current.getIntent().getStringExtra("eventid"));
		assertEquals("SIDE EVENTS", h.current.getIntent().getStringExtra("title"));
	}

	@Test
	public void theUpdateBoxShowsForANewerVersionOnly() throws Exception {
		Host.startServer();
		Host h = new Host();
		// the festival's versions are the installed 1.0 and an older 0.9
		assertEquals(View.GONE, new Host().start("2010").findViewById(R.id.updatebox).getVisibility());

		// The update text must be found on app 1538, and tapping it sends the store page out as
		// the first outside intent.
		h.start("1538");
		assertTrue(h.tap("A new version of Melvovio is available"));
		assertEquals("market://details?id=com.melvovio.app", h.external.get(0).getDataString());
	}

	@Test
	public void theSponsorAdsRotateAndOpenTheirWebsites() throws Exception {
		Host.startServer();
		Host h = new Host();
		Activity home = h.start("1538");
		View ad = home.findViewById(R.id.sponsor);
		// After one second the first ad is showing and after five seconds the next one is, so the
		// two clicks open different sites in a Webview.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		ad.performClick();
		assertEquals("http://www.coffeeroasters.example/", ((Webview) h.follow()).getIntent().getStringExtra("url"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		ad.performClick();
		assertEquals("http://www.coolkitchens.example/", h.follow().getIntent().getStringExtra("url"));
	}

	@Test
	public void theHeartKeepsTheEventAsFavouriteAndShareSignsIn() throws Exception {
		Host.startServer();
		TCLauncherEvent home = (TCLauncherEvent) new Host().start("1538");
		assertTrue(home.findViewById(R.id.star).performClick());
		assertEquals(1, DB.getSize("favorites", "eventid", "1181"));
		assertTrue(home.findViewById(R.id.btn_share).performClick());
		// Settling lets the sign-in started by the share click finish before the session is
		// checked.
		Host.settle();
		assertTrue(home.facebook.isSessionValid());
	}

}
