/*
 * Checks the event list of an event and the festival info page. Events fall into dated sections
 * and open their own home, and an https metadata link opens inside the app.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventListTest {

	@Test
	public void theEventsOfAnEventStandInSectionsByDateAndOpenTheirHome() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		assertTrue(h.tap("Side events"));
		EventList list = (EventList) h.current;
		// The exact text list fixes the section order as Happening now, Permanent, Upcoming and
		// Past. It also fixes that a span within one year writes the year once, as in 1 Jun - 3
		// Jun 2098.
		assertEquals(Arrays.asList("SIDE EVENTS", "Happening now", "Barista Championship", "1 Jan 2013 - 31 Dec 2099",
				"Permanent events", "Wine Tasting Corner", "Permanent", "Upcoming events", "Future Chefs Workshop",
				"1 Jun - 3 Jun 2098", "Pastry Masterclass", "1 Jun - 3 Jun 2098", "Past events", "Cocktail Workshop",
				"18 Nov 2013"), h.texts());

		// an event with several modules opens its grid, one with none its info page
		assertTrue(h.tap("Barista Championship"));
		assertEquals(TCLauncherEvent.class, h.current.getClass());
		assertEquals("6001", h.current.getIntent().getStringExtra("eventid"));
		// Going back to the list makes the next tap search its rows.
		h.current = list;
		assertTrue(h.tap("Wine Tasting Corner"));
		assertEquals(InfoEvent.class, h.current.getClass());
		assertEquals("6002", h.current.getIntent().getStringExtra("eventid"));
	}

	@Test
	public void aSecureLinkOfTheFestivalInfoOpensAsAPage() throws Exception {
		Host.startServer();
		App.id = "2010";
		Host.importApp();
		ContentValues m = new ContentValues();
		// Builds a metadata row for app 2010 whose value is an https address, so the Tickets cell
		// must open a Webview with that address.
		for (String[] v : new String[][] { { "id", "5199" }, { "appid", "2010" }, { "table_value", "event" },
				{ "key", "Tickets" }, { "value", "https://tickets.example/tidelines" } })
			m.put(v[0], v[1]);
		DB.write("metadata", m);
		Host h = new Host();
		// The page is opened after the write so that the new row is listed.
		h.open(InfoEvent.class, new Intent().putExtra("title", "INFO"));
		assertTrue(h.tap("Tickets"));
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("https://tickets.example/tidelines", h.current.getIntent().getStringExtra("url"));
	}

}
