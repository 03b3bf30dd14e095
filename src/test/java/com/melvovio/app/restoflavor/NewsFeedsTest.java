/*
 * Checks that the restaurant news screen for App.curVenueId lists each item's title followed by
 * its text, with the newest item first.
 */
package com.melvovio.app.restoflavor;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NewsFeedsTest {

	@Test
	public void listsTheRestaurantsNewsNewestFirst() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.curVenueId = "3101";
		Host h = new Host();
		h.open(NewsFeeds.class, new Intent());
		// The whole list is compared, so both the order of items and the title-then-text order
		// within each item are checked.
		assertEquals(Arrays.asList("Truffle season", "White truffle on fresh tagliolini, all November.", "Terrace open",
				"The heated terrace is open every evening."), h.texts());
	}

}
