/*
 * Opens the top group level before each test on one shared host. A group whose children are lists
 * opens the catalogue list, while other groups show their children on deeper levels. A leaf
 * catalogue item opens its image in the web screen.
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
public class GroupSwipeTest {

	Host h = new Host();

	@Before
	public void open() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		h.open(GroupSwipe.class, new Intent());
		assertTrue(h.texts().containsAll(Arrays.asList("Products", "Services")));
	}

	@Test
	public void aLevelOfListGroupsOpensTheCatalogListOfTheGroup() {
		h.tap("Services");
		assertEquals(GroupList.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Office cleaning", "Window cleaning", "Carpet care")));
	}

	@Test
	public void swipesThroughGroupsAndTheirCatalogItemsAndShowsALeafAsItsImage() {
		h.tap("Products");
		assertTrue(h.texts().containsAll(Arrays.asList("Cleaning", "Brochure")));
		h.tap("Cleaning");
		assertTrue(h.texts().containsAll(Arrays.asList("Floor care", "Kitchen hygiene")));

		// A level can be opened straight at a parent id, which reaches the leaf without going
		// through the levels above.
		h.open(GroupSwipe.class, new Intent().putExtra("parentid", "3020"));
		h.tap("Brochure");
		assertEquals(Webview.class, h.current.getClass());
		// The leaf's image URL is the one the web screen is given.
		assertEquals("http://files.example/business_resto/brochure.png", h.current.getIntent().getStringExtra("url"));
	}

}
