/*
 * Follows the attendee module of event 1181 from its list, through reordering by country, to one
 * attendee's detail. Each detail cell must open the right page or outside intent.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AttendeeListTest {
	Host h = new Host();

	@Test
	public void theAttendeesInTheOrderChosenAndTheCellsOfOne() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// as the event launcher opens its module 14 row
		h.open(AttendeeList.class, new Intent().putExtra("title", "ATTENDEES").putExtra("eventid", "1181"));
		List<String> names = Arrays.asList("Sofie Janssens", "Marc Dubois", "Eva Schmidt", "Tom Peeters");
		// Comparing the filtered texts with the wanted list checks their order, not only that the
		// names are present.
		assertEquals(names, shown(names));

		((AttendeeList) h.current).filter(h.current.findViewById(R.id.filterbtn));
		// The direct filter call opens the order choices without a click on the button.
		assertTrue(h.texts().containsAll(Arrays.asList("Order:", "Alphabetically", "Company", "Country")));
		assertTrue(h.tap("Country"));
		// Ordered by country, each country header comes before its attendees, so Belgium precedes
		// Sofie Janssens and Tom Peeters.
		List<String> byCountry = Arrays.asList("Belgium", "Sofie Janssens", "Tom Peeters", "France", "Marc Dubois",
				"Germany", "Eva Schmidt");
		assertEquals(byCountry, shown(byCountry));

		assertTrue(h.tap("Sofie Janssens"));
		assertEquals(AttendeeDetail.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Sofie Janssens", "Hotel Aurora", "Belgium",
				"Food and beverage manager.", "LinkedIn profile", "Korenmarkt 1, 9000 Gent", "Add to conference bag")));
		for (String cell : new String[] { "sofie@aurora.example", "+32 475 11 22 33", "Add to contacts" })
			assertTrue(cell, h.tap(cell));
		// The outside intents arrive in tap order: mail, phone, then the contact insert. Decoding
		// the data strings lets the spaced phone number match as typed.
		assertEquals(Arrays.asList("mailto:sofie@aurora.example", "tel:+32 475 11 22 33"),
				Arrays.asList(Uri.decode(h.external.get(0).getDataString()), Uri.decode(h.external.get(1).getDataString())));
		assertEquals("Sofie Janssens", h.external.get(2).getStringExtra("name"));
		assertTrue(h.tap("LinkedIn profile"));
		assertEquals(Webview.class, h.current.getClass());
	}

	/**
	 * Keeps the screen texts that appear in wanted, in screen order, and keeps a text twice if it
	 * is shown twice.
	 */
	List<String> shown(List<String> wanted) {
		List<String> out = new ArrayList<String>();
		for (String t : h.texts())
			if (wanted.contains(t))
				out.add(t);
		return out;
	}
}
