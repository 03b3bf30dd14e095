/*
 * Tests the session detail of event 1181 through a shared Host field and an open helper that
 * imports the app and opens one session by id. One test adds and removes the session from the
 * personal programme and follows the show-programme row. The other stars the session as a
 * favourite, follows to Favorites, unstars it and lists its speakers.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionDetailTest {
	/**
	 * JUnit makes a new instance for each test method, so each test gets its own Host and screens.
	 */
	Host h = new Host();

	/**
	 * Sets the App statics, starts the server, imports and then opens the detail of the given
	 * session id; each test calls it first.
	 */
	void open(String id) throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// as the programme lists open a session
		h.open(SessionDetail.class, new Intent().putExtra("id", id).putExtra("title", "Program detail"));
	}

	@Test
	public void thePersonalProgrammeCellAddsAndRemovesTheSession() throws Exception {
		open("5013");
		assertTrue(h.tap("Add to personal program"));
		// One persprog row for 5013 shows the tap stored the session.
		assertEquals(1, DB.getSize("persprog", "sessionid", "5013"));
		assertTrue(h.tap(h.current.getString(R.string.showprog)));
		assertEquals(PersonalProgramma.class, h.current.getClass());
		assertTrue(h.texts().contains("Plant-based menus that sell"));

		// current is pointed back at the detail, the first opened screen, instead of going back,
		// so the next tap works on the same detail.
		h.current = h.opened.get(0);
		assertTrue(h.tap("Remove from personal program"));
		assertEquals(0, DB.getSize("persprog", "sessionid", "5013"));
		// Once the session is removed, the row offers to add it again.
		assertTrue(h.texts().contains("Add to personal program"));
	}

	@Test
	public void theStarMakesItAFavouriteAndItsSpeakersAreListed() throws Exception {
		open("5015");
		h.current.findViewById(R.id.star).performClick();
		assertEquals(1, DB.getSize("favorites", "sessionid", "5015"));
		assertTrue(h.tap(h.current.getString(R.string.favo_show)));
		assertEquals(Favorites.class, h.current.getClass());
		assertTrue(h.texts().contains("Closing panel: finding and keeping staff"));

		h.current = h.opened.get(0);
		h.current.findViewById(R.id.star).performClick();
		// A second click on the star removes the favourite row.
		assertEquals(0, DB.getSize("favorites", "sessionid", "5015"));

		assertTrue(h.tap("Speakers"));
		assertEquals(SpeakerList.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Anna Peeters", "Sofie Janssens")));
		// Only this session's speakers are listed; a speaker of another session must be absent.
		assertTrue(!h.texts().contains("Marc Dubois"));
	}
}
