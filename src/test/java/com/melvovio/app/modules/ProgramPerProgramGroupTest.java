/*
 * Checks the programme grouped by session group for event 1181. Stepping to the next day shows
 * that day's own rooms and sessions, and an extra session with a lowercase location is still
 * listed and opens by its own id. A second test opens the screen for event 6001, an event without
 * days, and only checks that it opens.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramPerProgramGroupTest {

	@Test
	public void theNextDayShowsItsOwnRoomsAndARoomTakesItsSessionsInAnyCase() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// The location 'hall 1' is lowercase, and the test expects the room to take this session
		// in any case; times use the same h form as the imported rows.
		ContentValues cv = new ContentValues();
		cv.put("id", "5019");
		cv.put("eventid", "1181");
		cv.put("sessiongroupid", "5002");
		cv.put("name", "Late tasting");
		cv.put("location", "hall 1");
		cv.put("starttime", "17h00");
		cv.put("endtime", "18h00");
		DB.write("sessions", cv);
		Host h = new Host();
		h.open(ProgramPerProgramGroup.class, new Intent().putExtra("title", "PROGRAMME"));
		assertTrue(h.texts().contains("Latte art demo"));

		// The header's right button moves on to the next day, whose sessions replace the first
		// day's.
		h.current.findViewById(R.id.header_right).performClick();
		assertTrue(h.texts().contains("Monday 18 November"));
		assertTrue(h.texts().contains("Knife skills demo"));
		assertFalse(h.texts().contains("Latte art demo"));
		assertTrue(h.tap("Late tasting"));
		// The id extra of the opened detail proves the tap reached the written session 5019.
		assertEquals("5019", h.current.getIntent().getStringExtra("id"));
	}

	@Test
	public void anEventWithoutDaysOpens() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "6001";
		App.typeid = "3";
		Host h = new Host();
		h.open(ProgramPerProgramGroup.class, new Intent().putExtra("title", "PROGRAMME"));
		// Getting here without an exception, with the screen still current, is the whole check.
		assertEquals(ProgramPerProgramGroup.class, h.current.getClass());
	}
}
