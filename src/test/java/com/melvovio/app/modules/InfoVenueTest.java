/*
 * Opens one venue's info screen as the venue list would and checks its name and opening hours. The
 * "More pictures" row must open the gallery with the venue's photos.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoVenueTest {

	@Test
	public void showsTheOpeningHoursAndThePhotos() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		// as the venue list opens a venue with one module
		Host h = new Host();
		h.open(InfoVenue.class, new Intent().putExtra("title", "INFO").putExtra("id", "3101"));
		List<String> texts = h.texts();
		assertTrue(texts.containsAll(Arrays.asList("Sole Centrum", "Opening hours", "Mon - Fri", "11:30 - 22:00", "Sat - Sun", "17:00 - 23:00")));

		h.tap("More pictures");
		assertEquals(Gallery.class, h.current.getClass());
		// The gallery receives all the photos as one comma-joined string of URLs, in order.
		assertEquals("http://files.example/business_resto/resto.png,http://files.example/business_resto/resto2.png,http://files.example/business_resto/resto3.png",
				h.current.getIntent().getStringExtra("urls"));
	}

}
