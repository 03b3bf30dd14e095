/*
 * Opens the festival line-up the way its launcher tile does, then checks the artist detail, the
 * website link and the starred list. It finally checks that leaving the screens ends analytics
 * tracking and stops the ad's timer. Both tests set the same shared statics (app, event and type)
 * before the first screen. LauncherUtil turns the stored launcher row into the intent. The host
 * keeps the screens in h.opened, which the first test uses to step back to the artist detail.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FestivalSessionTest {

	@Test
	public void theLineUpTabsAnArtistAndTheStarredArtists() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		App.curEventId = "4001";
		App.typeid = "10";
		Host h = new Host();
		// as the festival's home opens its line-up tile
		h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5140")).putExtra("title", "LINE-UP"));
		assertEquals(FestivalSession.class, h.current.getClass());
		List<String> t = h.texts();
		// Each row joins the artist name and its time with a newline, and the checked set also
		// includes a time that runs past midnight.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("Timeline", "By stage", "Alphabetically", "Friday 5 July",
				"Main Stage", "The Tide Lines\n20:00 - 21:30", "Marble Kids\n22:00 - 00:30", "0:00")));

		assertTrue(h.tap("Alphabetically"));
		t = h.texts();
		// Sorted by name, one artist comes before the other; sorted by stage, the stage header
		// comes before its artists.
		assertTrue(t.indexOf("Marble Kids") < t.indexOf("Neon Herons"));
		assertTrue(h.tap("By stage"));
		t = h.texts();
		assertTrue(t.indexOf("River Stage") < t.indexOf("Neon Herons"));

		assertTrue(h.tap("The Tide Lines"));
		assertEquals(ArtistDetail.class, h.current.getClass());
		t = h.texts();
		assertTrue(t.toString(), t.containsAll(Arrays.asList("THE TIDE LINES", "Main Stage", "Friday 5 July", "20:00 - 21:30",
				"River Stage", "Saturday 6 July", "16:00 - 17:00")));
		h.current.findViewById(R.id.sesweb).performClick();
		// The website button starts a web screen, and follow moves h.current onto it so its intent
		// can be read.
		h.follow();
		assertEquals("http://www.tidelines.example/", h.current.getIntent().getStringExtra("url"));

		// The second-to-last opened screen is the artist detail, which sits under the web screen.
		h.current = h.opened.get(h.opened.size() - 2);
		h.current.findViewById(R.id.star).performClick();
		// Starring writes exactly one favourites row for the artist's session.
		assertEquals(1, DB.getSize("favorites", "sessionid", "5110"));
		assertTrue(h.tap(h.current.getString(R.string.favo_show)));
		assertEquals(FestivalFavorites.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Friday 5 July", "The Tide Lines", "20:00 - 21:30   Main Stage")));
		assertTrue(h.tap("The Tide Lines"));
		assertEquals(ArtistDetail.class, h.current.getClass());
		// An artist opened from the favourites list shows no star.
		assertEquals(View.GONE, h.current.findViewById(R.id.star).getVisibility());
	}

	@Test
	public void eachVisitOfTheLineUpIsTrackedUnderItsNameAndItsAdStopsWithIt() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		App.curEventId = "4001";
		App.typeid = "10";
		Host h = new Host();
		Activity lineup = h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5140")).putExtra("title", "LINE-UP"));
		assertTrue(h.tap("The Tide Lines"));
		h.back();
		h.back();
		// Two backs leave the artist detail and then the line-up, which must then be destroyed.
		assertTrue(lineup.isDestroyed());
		// two visits, each with its session and its timed event, ended under the line-up's name
		List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("FlurryAgent");
		// Each visit starts its own session under the class name, and the timed event ends once
		// per visit under the module path.
		assertEquals(2, log.stream().filter(l -> l.msg.startsWith("session start FestivalSession ")).count());
		assertEquals(2, log.stream().filter(l -> l.msg.startsWith("event end modules.FestivalSession after ")).count());
		// the app's ad turns no more
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}
}
