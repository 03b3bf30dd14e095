/*
 * Drives the floor plan screen, whose plan is a bundled HTML page in a WebView that calls Java
 * through a JavaScript interface named demo. open loads the screen and fires onPageFinished by
 * hand. tapPlan then calls the interface's clicked method on its own thread, with plan coordinates
 * scaled from 1000x800 to the screen's width and height. back makes the plan current again and
 * resumes it. The tests cover the nearest-item lookup, a named booth, marking an exhibitor's booth
 * through javascript:show, and a group's plan using javascript:showBig.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapV2Test {
	Host h = new Host();
	/**
	 * Set by open and read by tapPlan and back, so open must run first.
	 */
	MapV2 map;

	@Before
	public void event() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
	}

	/** Opens the plan and lets floorplan.html finish loading. */
	WebView open(Intent i) {
		map = (MapV2) h.open(MapV2.class, i);
		WebView web = (WebView) map.findViewById(R.id.webView);
		// The page must be the bundled floor plan asset.
		assertEquals("file:///android_asset/floorplan.html", shadowOf(web).getLastLoadedUrl());
		// Robolectric renders no page, so page-finished is called directly, and the screen's work
		// after loading starts from this call.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/floorplan.html");
		return web;
	}

	/**
	 * A tap on the page at the point x,y of the 1000x800 plan, as floorplan.html reports it, on the
	 * page's own thread.
	 */
	void tapPlan(WebView web, int x, int y) throws Exception {
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		// The interface object is only known as Object, so clicked is found by reflection;
		// setAccessible allows the call even if the method is not public.
		Method clicked = demo.getClass().getMethod("clicked", int.class, int.class, boolean.class);
		clicked.setAccessible(true);
		Throwable[] failed = new Throwable[1];
		// Runs off the main thread, as a JavaScript callback would. Any throwable is caught in the
		// thread and asserted null after join, because an exception in another thread would not
		// fail the test.
		Thread page = new Thread(() -> {
			try {
				// Integer arithmetic: with a width of 500, x=680 gives 680*500/1000 = 340.
				clicked.invoke(demo, Math.round(x * map.width / 1000), Math.round(y * map.height / 800), false);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		page.start();
		page.join();
		assertEquals(null, failed[0]);
		// Follows whatever screen the tap started.
		h.follow();
	}

	/** Back on the plan from the screen it opened. */
	void back() {
		h.current = map;
		// onResume is called by hand because the test moves h.current back without a real activity
		// transition.
		map.onResume();
	}

	@Test
	public void aTapOnThePlanFindsTheNearestExhibitorSponsorStageOrHall() throws Exception {
		// as the event launcher opens its module 5 row
		WebView web = open(new Intent().putExtra("title", "FLOOR PLAN").putExtra("id", "1181").putExtra("type", "eventid"));
		Host.settle();
		assertTrue(h.texts().contains("Floor plan"));

		// A tap near an exhibitor's booth gives a row with its name and an arrow, and tapping that
		// row opens the exhibitor detail.
		tapPlan(web, 680, 270);
		assertTrue(h.tap("Kitchen Pro   >"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		assertTrue(h.texts().contains("Booth C01"));

		back();
		tapPlan(web, 510, 140);
		assertTrue(h.tap("Fresh Juice Bar   >"));
		assertEquals(SponsorDetail.class, h.current.getClass());
		assertEquals("5570", h.current.getIntent().getStringExtra("id"));

		back();
		// A stage opens a popup inside the plan that lists its sessions by day, instead of
		// starting a new screen.
		tapPlan(web, 320, 630);
		assertEquals(View.VISIBLE, map.findViewById(R.id.popup).getVisibility());
		assertTrue(h.texts().containsAll(Arrays.asList("Demo stage", "Sunday 17 November", "Latte art demo",
				"Monday 18 November", "Knife skills demo")));
		assertTrue(h.tap("Knife skills demo"));
		assertEquals(SessionDetail.class, h.current.getClass());
		assertEquals("5561", h.current.getIntent().getStringExtra("id"));
		back();
		// Back first closes the popup and leaves the plan open.
		map.onBackPressed();
		assertEquals(View.GONE, map.findViewById(R.id.popup).getVisibility());
		// A hall tap keeps the plan current and shows the hall's name.
		tapPlan(web, 830, 640);
		assertEquals(MapV2.class, h.current.getClass());
		assertTrue(h.texts().contains("Hall 2"));
	}

	@Test
	public void theNameGivenHeadsTheBoothAndAStageWithoutGroupedSessionsShowsNoList() throws Exception {
		// a session on the plan whose group is not stored
		ContentValues s = new ContentValues();
		// A session placed at 900,100 with group 0, which is not stored, so the stage there has no
		// grouped sessions.
		for (String[] v : new String[][] { { "id", "5599" }, { "mapid", "5600" }, { "xpos", "900" }, { "ypos", "100" },
				{ "name", "Pop-up tasting" }, { "location", "Terrace" }, { "sessiongroupid", "0" } })
			s.put(v[0], v[1]);
		DB.write("sessions", s);
		// The name extra replaces the exhibitor's name in the booth row.
		WebView web = open(new Intent().putExtra("id", "1181").putExtra("type", "eventid").putExtra("name", "Stand C01"));
		Host.settle();
		tapPlan(web, 680, 270);
		assertTrue(h.texts().contains("Stand C01   >"));
		tapPlan(web, 900, 100);
		// A stage whose sessions have no stored group opens no popup.
		assertEquals(View.GONE, map.findViewById(R.id.popup).getVisibility());
	}

	@Test
	public void theBoothOfAnExhibitorIsMarked() throws Exception {
		// as ExhibitorDetail's "show on map" opens it
		WebView web = open(new Intent().putExtra("x", "200").putExtra("y", "200").putExtra("title", "Barista Tools")
				.putExtra("id", "5600").putExtra("type", "id"));
		Host.settle();
		// The booth at 200,200 is scaled to the drawn plan, 200/1000 of the width and 200/800 of
		// the height, truncated to int and passed to show as strings.
		assertEquals("javascript:show(\"" + (int) (200 / 1000f * map.width) + "\", \"" + (int) (200 / 800f * map.height)
				+ "\")", shadowOf(web).getLastLoadedUrl());
		// A zero width would turn the expected URL into show("0", "0"), so the width must be
		// positive for the check to mean anything.
		assertTrue(map.width > 0);
	}

	@Test
	public void thePlansOfAGroup() throws Exception {
		// with the extras GroupListNEW's groups carry
		h.open(MapList.class, new Intent().putExtra("parentid", "5541").putExtra("title", "Coffee & drinks"));
		assertTrue(h.texts().containsAll(Arrays.asList("Floor plan", "Hall 2")));
		assertTrue(h.tap("Hall 2"));
		WebView web = (WebView) h.current.findViewById(R.id.webView);
		assertEquals("5541", h.current.getIntent().getStringExtra("parentid"));
		assertTrue(h.texts().contains("Hall 2"));
		// the group's exhibitor on this plan gets the big marker, at its place on the sized plan
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/floorplan.html");
		Host.settle();
		MapV2 hall = (MapV2) h.current;
		assertTrue(hall.width > 0);
		// This plan is scaled against 600x400, so the exhibitor at 300,200 lands at half the width
		// and half the height.
		assertEquals("javascript:showBig(\"" + (int) (300 / 600f * hall.width) + "\", \"" + (int) (200 / 400f * hall.height)
				+ "\")", shadowOf(web).getLastLoadedUrl());
	}
}
