/*
 * Searches the event tags of app 1538 and checks that a tag opens the event list filtered to that
 * tag.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class EventTagsListTest {

	@Test
	public void aTagFoundBySearchListsItsEvents() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		assertTrue(h.tap("Events by theme"));
		// ALL comes first, followed by the tags in alphabetical order.
		assertEquals(Arrays.asList("EVENTS BY THEME", "ALL", "Competition", "Tasting", "Workshop"), h.texts());

		((EditText) h.current.findViewById(R.id.search_box)).setText("work");
		// The lower-case query work still leaves the Workshop tag tappable.
		assertTrue(h.tap("Workshop"));
		assertEquals(EventList.class, h.current.getClass());
		assertEquals("Workshop", h.current.getIntent().getStringExtra("tag"));
		assertTrue(h.texts().containsAll(Arrays.asList("Future Chefs Workshop", "Pastry Masterclass", "Cocktail Workshop")));
		// Barista Championship appears in the unfiltered list but not under Workshop.
		assertFalse(h.texts().contains("Barista Championship"));
	}

}
