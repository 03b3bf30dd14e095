package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		Host h = new Host();
		h.open(LauncherUtil.getIntent(tile).putExtra("title", "PROGRAMME"));
		assertEquals(SessionsPerLocation.class, h.current.getClass());

		// step to the theatre, whichever place comes first
		for (int i = 0; i < 5 && !h.texts().contains("Theatre"); i++)
			h.current.findViewById(R.id.next).performClick();
		List<String> t = h.texts();
		assertTrue(t.toString(), t.indexOf("Sunday 17 November") < t.indexOf("Opening keynote: the future of hospitality"));
		assertTrue(t.indexOf("Monday 18 November") < t.indexOf("Plant-based menus that sell"));
		assertTrue(t.contains("Closing panel: finding and keeping staff"));
		assertTrue(!t.contains("Coffee roasting workshop"));

		// the header's search narrows the room in front
		assertTrue(h.tap("Search"));
		((EditText) h.current.findViewById(R.id.search_box)).setText("panel");
		t = h.texts();
		assertTrue(t.toString(), t.contains("Closing panel: finding and keeping staff"));
		assertTrue(!t.contains("Plant-based menus that sell"));
	}
}
