/*
 * Checks that the ticket screen lists each day of the current event with its start time, and that
 * tapping a day opens that day's own ticket page in the in-app web view.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TicketsTest {

	@Test
	public void listsTheEventsDaysAndOpensTheTicketPageOfOne() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		// The ticket days are read for App.curEventId, so it is set after the import and before
		// opening.
		App.curEventId = "3500";
		Host h = new Host();
		h.open(Tickets.class, new Intent());
		// The whole list is compared, so order counts: the buy heading, then each day's date
		// followed by its start time.
		assertEquals(Arrays.asList("BUY TICKETS", "15 Mar 2014", "10:00", "16 Mar 2014", "13:30"), h.texts());

		// Tapping the second day opens the second day's page, not the first.
		h.tap("16 Mar 2014");
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://tickets.brightline.example/sunday", h.current.getIntent().getStringExtra("url"));
	}

}
