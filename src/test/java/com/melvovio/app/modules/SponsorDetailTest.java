/*
 * Opens a sponsor's detail screen by id and checks its two routes to the sponsor's website. A
 * sponsor with a description shows it and offers a button. A sponsor without one skips the detail
 * and opens the web view at once.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SponsorDetailTest {

	/**
	 * JUnit builds a new test instance for each test method, so each test gets a fresh Host.
	 */
	Host h = new Host();

	/**
	 * Runs before each test, so every test starts from the same imported app.
	 */
	@Before
	public void importApp() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
	}

	@Test
	public void showsTheSponsorAndOpensItsWebsite() {
		// as the event information opens a sponsor
		h.open(SponsorDetail.class, new Intent().putExtra("id", "3411"));
		assertTrue(h.texts().containsAll(Arrays.asList("Coffee Roasters Co", "Freshly roasted beans for bars and restaurants.")));
		// The website button opens the in-app web view, with the address passed as the url extra.
		h.tap("VISIT WEBSITE");
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://www.coffeeroasters.example/", h.current.getIntent().getStringExtra("url"));
	}

	@Test
	public void aSponsorWithoutDescriptionOpensItsWebsiteInstead() {
		h.open(SponsorDetail.class, new Intent().putExtra("id", "3412"));
		// With no description the detail screen finishes itself and hands over to the web view.
		// opened.get(0) is that first screen.
		assertTrue(h.opened.get(0).isFinishing());
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://www.coolkitchens.example/", h.current.getIntent().getStringExtra("url"));
	}

}
