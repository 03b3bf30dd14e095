/*
 * Writes two sessions with comma-separated speaker ids. It checks that SessionsOfSpeaker for id
 * 5500 shows a session naming it among others, and leaves out a session whose only speaker id
 * merely starts with 5500.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionsOfSpeakerTest {

	@Test
	public void onlyTheSessionsListingThisSpeaker() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// '55001' begins with the digits 5500, so a plain substring match would include it, and
		// the test expects it left out. '5503, 5500' has a space after the comma.
		for (String[] s : new String[][] { { "5021", "Grinders compared", "5503, 5500" }, { "5022", "Another speaker's demo", "55001" } }) {
			ContentValues cv = new ContentValues();
			cv.put("id", s[0]);
			cv.put("eventid", "1181");
			cv.put("name", s[1]);
			cv.put("speaker", s[2]);
			cv.put("starttime", "16h00");
			cv.put("endtime", "17h00");
			DB.write("sessions", cv);
		}
		Host h = new Host();
		// as the exhibitor's "show sessions" opens it
		h.open(SessionsOfSpeaker.class, new Intent().putExtra("id", "5500").putExtra("title", "SESSIONS"));
		// Latte art demo comes from the imported data, not from the rows written here.
		assertTrue(h.texts().contains("Latte art demo"));
		assertTrue(h.texts().contains("Grinders compared"));
		assertFalse(h.texts().contains("Another speaker's demo"));
	}
}
