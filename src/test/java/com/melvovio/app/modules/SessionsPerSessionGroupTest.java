/*
 * Checks that a programme launcher, with its display type forced to overview, opens the day-by-day
 * session screen. It also checks that the next and previous buttons step through the days one at a
 * time. Each step reads the screen's texts through Host, so the assertions follow what a user
 * would see.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SessionsPerSessionGroupTest {

	@Test
	public void oneDayAtATimeWithNextAndPrevious() throws Exception {
		// The import works on whichever app App.id names when importApp is called, so App.id is
		// set first.
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// The launcher row is read from the imported tables and its displaytype is changed in
		// memory before it becomes an intent, so the stored value does not matter.
		TCObject tile = DB.getObject("launchers", "id", "5030");
		tile.vars.put("displaytype", "overview");
		Host h = new Host();
		h.open(LauncherUtil.getIntent(tile).putExtra("title", "PROGRAMME"));
		assertEquals(SessionsPerSessionGroup.class, h.current.getClass());
		assertTrue(h.texts().contains("Sunday 17 November"));
		assertTrue(h.texts().contains("Coffee roasting workshop"));
		// The first day has no earlier day, so the previous button is hidden but keeps its space.
		assertEquals(View.INVISIBLE, h.current.findViewById(R.id.prev).getVisibility());

		h.current.findViewById(R.id.next).performClick();
		assertTrue(h.texts().contains("Monday 18 November"));
		assertTrue(h.texts().contains("Kitchen design trends"));
		assertFalse(h.texts().contains("Coffee roasting workshop"));
		// The second day is the last one, so next is hidden there.
		assertEquals(View.INVISIBLE, h.current.findViewById(R.id.next).getVisibility());

		// Stepping back rebuilds the first day's list, so its session shows again.
		h.current.findViewById(R.id.prev).performClick();
		assertTrue(h.texts().contains("Coffee roasting workshop"));
	}
}
