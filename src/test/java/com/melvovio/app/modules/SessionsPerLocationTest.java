/*
 * Opens tile 5030 as the per-location programme and steps through the locations until Theatre
 * shows. It checks the Theatre's sessions under their day headers, and that sessions of other
 * rooms and of another event are left out. It also checks that the header search narrows the list
 * and restores it when cleared. Two sessions are written first: one in event 1181 with no end
 * time, and one in event 6001 in a room of the same name.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionsPerLocationTest {

	@Test
	public void oneStageAtATimeWithItsDays() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		TCObject tile = DB.getObject("launchers", "id", "5030");
		tile.vars.put("displaytype", "location");
		// a late session whose end is not known yet, and another event's session in a room of the same name
		for (String[] r : new String[][] { { "5023", "1181", "Open mic", null }, { "7001", "6001", "Championship final", "19h00" } }) {
			ContentValues cv = new ContentValues();
			cv.put("id", r[0]);
			cv.put("eventid", r[1]);
			cv.put("sessiongroupid", "5002");
			cv.put("name", r[2]);
			cv.put("location", "Theatre");
			cv.put("starttime", "18h00");
			cv.put("endtime", r[3]);
			cv.put("order_value", "9");
			DB.write("sessions", cv);
		}
		Host h = new Host();
		h.open(LauncherUtil.getIntent(tile).putExtra("title", "PROGRAMME"));
		assertEquals(SessionsPerLocation.class, h.current.getClass());

		// step to the theatre, whichever place comes first
		for (int i = 0; i < 5 && !h.texts().contains("Theatre"); i++)
			h.current.findViewById(R.id.next).performClick();
		List<String> t = h.texts();
		// A day header before a session shows that the session sits under its own day.
		assertTrue(t.toString(), t.indexOf("Sunday 17 November") < t.indexOf("Opening keynote: the future of hospitality"));
		assertTrue(t.indexOf("Monday 18 November") < t.indexOf("Plant-based menus that sell"));
		assertTrue(t.contains("Closing panel: finding and keeping staff"));
		assertTrue(!t.contains("Coffee roasting workshop"));
		// The session with no end time is still listed.
		assertTrue(t.contains("Open mic"));
		// Same room name, but event 6001, so it stays out of event 1181's programme.
		assertTrue(!t.contains("Championship final"));

		// the header's search narrows the room in front
		assertTrue(h.tap("Search"));
		((EditText) h.current.findViewById(R.id.search_box)).setText("panel");
		// The texts are read right after setText with no further step, so the filter follows the
		// typed text.
		t = h.texts();
		assertTrue(t.toString(), t.contains("Closing panel: finding and keeping staff"));
		assertTrue(!t.contains("Plant-based menus that sell"));
		// and clearing it brings the room back whole
		((EditText) h.current.findViewById(R.id.search_box)).setText("");
		t = h.texts();
		// The second day's header is back before its session once the search box is empty.
		assertTrue(t.toString(), t.indexOf("Monday 18 November") < t.indexOf("Plant-based menus that sell"));
	}
}
