package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovio.app.Host;
import com.melvovio.app.TCLauncherVenue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class VenuesEventsTabsTest {

	@Test
	public void listsTheVenuesAndEventsOfTheEventAndOpensTheTappedVenue() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("1538");
		assertTrue(h.tap("Halls and events"));
		assertTrue(h.texts().containsAll(Arrays.asList("Hall 1", "Hall 2", "Expo Restaurant", "Barista Championship",
				"1 Jan 2013 till 31 Dec 2099", "Competition")));

		assertTrue(h.tap("Hall 2"));
		assertEquals(TCLauncherVenue.class, h.current.getClass());
		assertEquals(Arrays.asList("Stand list", "Notes"), h.texts());
	}

}
