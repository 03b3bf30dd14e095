package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MapV2Test {
	Host h = new Host();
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
		assertEquals("file:///android_asset/floorplan.html", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/floorplan.html");
		return web;
	}

	/** A tap on the page at the point x,y of the 1000x800 plan, as floorplan.html reports it. */
	void tapPlan(WebView web, int x, int y) throws Exception {
		Object demo = shadowOf(web).getJavascriptInterface("demo");
		Method clicked = demo.getClass().getMethod("clicked", int.class, int.class, boolean.class);
		clicked.setAccessible(true);
		clicked.invoke(demo, Math.round(x * map.width / 1000), Math.round(y * map.height / 800), false);
		h.follow();
	}

	/** Back on the plan from the screen it opened. */
	void back() {
		h.current = map;
		map.onResume();
	}

	@Test
	public void aTapOnThePlanFindsTheNearestExhibitorSponsorStageOrHall() throws Exception {
		// as the event launcher opens its module 5 row
		WebView web = open(new Intent().putExtra("title", "FLOOR PLAN").putExtra("id", "1181").putExtra("type", "eventid"));
		Host.settle();
		assertTrue(h.texts().contains("Floor plan"));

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
		tapPlan(web, 320, 630);
		assertEquals(View.VISIBLE, map.findViewById(R.id.popup).getVisibility());
		assertTrue(h.texts().containsAll(Arrays.asList("Demo stage", "Sunday 17 November", "Latte art demo",
				"Monday 18 November", "Knife skills demo")));
		assertTrue(h.tap("Knife skills demo"));
		assertEquals(SessionDetail.class, h.current.getClass());
		assertEquals("5561", h.current.getIntent().getStringExtra("id"));
		back();
		map.onBackPressed();
		assertEquals(View.GONE, map.findViewById(R.id.popup).getVisibility());
		tapPlan(web, 830, 640);
		assertEquals(MapV2.class, h.current.getClass());
		assertTrue(h.texts().contains("Hall 2"));
	}

	@Test
	public void theBoothOfAnExhibitorIsMarked() throws Exception {
		// as ExhibitorDetail's "show on map" opens it
		WebView web = open(new Intent().putExtra("x", "200").putExtra("y", "200").putExtra("title", "Barista Tools")
				.putExtra("id", "5600").putExtra("type", "id"));
		Host.settle();
		assertEquals("javascript:show(\"" + (int) (200 / 1000f * map.width) + "\", \"" + (int) (200 / 800f * map.height)
				+ "\")", shadowOf(web).getLastLoadedUrl());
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
		// the group's exhibitor on this plan gets the big marker
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/floorplan.html");
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("javascript:showBig("));
	}
}
