/*
 * Opens programme tile 5030 with its displaytype set to alfa and checks the sessions come in
 * alphabetical order. It then opens the timeline for a day and taps a session in it. The tile
 * object is changed in memory before the intent is built, so that display type decides what
 * LauncherUtil opens.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionListAllTest {

	@Test
	public void aToZThenTheTimeLineOfADay() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		TCObject tile = DB.getObject("launchers", "id", "5030");
		tile.vars.put("displaytype", "alfa");
		Host h = new Host();
		h.open(LauncherUtil.getIntent(tile).putExtra("title", "PROGRAMME"));
		List<String> t = h.texts();
		// Closing, then Coffee, then Wine is the A to Z order of the names.
		assertTrue(t.indexOf("Closing panel: finding and keeping staff") < t.indexOf("Coffee roasting workshop"));
		assertTrue(t.indexOf("Coffee roasting workshop") < t.indexOf("Wine pairing for beginners"));

		((SessionListAll) h.current).showlist(null);
		assertTrue(h.tap("Timeline"));
		assertEquals(TimeLine.class, h.current.getClass());
		t = h.texts();
		// A timeline cell's text is the name, a newline and the start and end times, so it is
		// matched whole.
		assertTrue(t.toString(), t.containsAll(Arrays.asList("LINE-UP", "Sunday 17 November", "10:00", "14:00", "Hall 1", "Theatre",
				"Coffee roasting workshop\n11:30 - 12:30")));
		// The room header comes before the sessions held in that room.
		assertTrue(t.indexOf("Hall 1") < t.indexOf("Coffee roasting workshop\n11:30 - 12:30"));

		assertTrue(h.tap("Coffee roasting workshop"));
		assertEquals(SessionDetail.class, h.current.getClass());
		// The id extra shows the tapped cell opened session 5011.
		assertEquals("5011", h.current.getIntent().getStringExtra("id"));
	}
}
