/*
 * Covers the favourites screen of app 1538. The first test checks favourites split into running
 * and upcoming events, and that opening one whose launchers are not stored yet still reaches its
 * event launcher. The second test removes a favourite by long press. Both tests use h.start with
 * the app id instead of setting App statics and importing.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovio.app.Host;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PersonalProgramTest {

	@Test
	public void favouriteEventsAreListedAndTheTappedOneIsDownloadedAndOpened() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		// a favourite whose modules are not stored yet
		DB.write("favorites", "eventid", "6001");
		DB.remove("launchers", "eventid", "6001");

		assertTrue(h.tap("Side events"));
		assertTrue(h.tap("Future Chefs Workshop"));
		h.current.findViewById(com.actionbarsherlock.R.id.star).performClick();
		assertTrue(h.tap("Show favorites"));
		assertEquals(PersonalProgram.class, h.current.getClass());
		// The whole list is compared in order, so section headers, row order and the date lines
		// all count. The event whose span has already begun falls under Happening now.
		assertEquals(Arrays.asList("Favorites", "Happening now", "Barista Championship", "1 Jan 2013 - 31 Dec 2099",
				"Upcoming events", "Future Chefs Workshop", "1 Jun - 3 Jun 2098"), h.texts());

		assertTrue(h.tap("Barista Championship"));
		assertEquals(TCLauncherEvent.class, h.current.getClass());
		// The eventid extra shows the launcher opened for the tapped favourite.
		assertEquals("6001", h.current.getIntent().getStringExtra("eventid"));
	}

	@Test
	public void aRemovedFavouriteLeavesTheList() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		assertTrue(h.tap("Favourite"));
		assertTrue(h.tap("Show favorites"));
		assertTrue(h.hold("Horeca"));
		assertTrue(h.tap("Remove from favorites"));
		// After the removal only the title and the empty message remain.
		assertEquals(Arrays.asList("Favorites", "Your personal program is empty."), h.texts());
	}
}
