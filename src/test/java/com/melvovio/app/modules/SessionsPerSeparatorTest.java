/*
 * Drives programme tile 5030 in its stored display type, SessionsPerSeparator. The first test
 * covers sessions under day headers with times and speakers, and a search that hides unmatched
 * sessions and emptied days. It also covers a session detail, the analytics log written as the
 * programme stops, and the speaker list behind a header button. The second test adds a session
 * with no end and a row with only a description, and checks that the list and the search cope with
 * both.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SessionsPerSeparatorTest {

	@Test
	public void theProgrammeByDayWithSearchSpeakersAndADetail() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		Host h = new Host();
		// as the event's home opens its programme tile
		h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5030")).putExtra("title", "PROGRAMME"));
		assertEquals(SessionsPerSeparator.class, h.current.getClass());
		// Joining the texts with toString lets one contains check the order of neighbouring items:
		// day, start, end, title and speaker.
		String all = h.texts().toString();
		assertTrue(all, all.contains("Sunday 17 November, 10:00, 11:00, Opening keynote: the future of hospitality, Anna Peeters"));
		assertTrue(all.contains("Monday 18 November"));
		assertTrue(all.contains("Closing panel: finding and keeping staff, Anna Peeters, Sofie Janssens"));

		h.current.findViewById(R.id.searchbtn).performClick();
		((EditText) h.current.findViewById(R.id.search_box)).setText("wine");
		assertTrue(h.texts().contains("Wine pairing for beginners"));
		assertFalse(h.texts().contains("Coffee roasting workshop"));
		// The second day's header goes as well, since none of its sessions match 'wine'.
		assertFalse(h.texts().contains("Monday 18 November"));

		// A prefix of the title is enough for the tap, as the detail checked next shows.
		h.tap("Wine pairing");
		assertEquals(SessionDetail.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Wine pairing for beginners", "Sunday 17 November", "14:00 - 15:00", "Hall 2",
				"Simple rules to match wines with the dishes on your menu.")));
		// the programme that the detail covers logs its stop under its own name
		assertTrue(ShadowLog.getLogsForTag("TCAnalytics").stream()
				.anyMatch(l -> l.msg.startsWith("modules.SessionsPerSeparator event modules.SessionsPerSeparator_stop ")));

		// current is set back to the programme, the first opened screen, to reach its header
		// button.
		h.current = h.opened.get(0);
		// This header button starts the speaker list, which follow brings to the front.
		h.current.findViewById(R.id.toLeftOfSearch).performClick();
		h.follow();
		assertEquals(SpeakerList.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Anna Peeters", "Marc Dubois", "Sofie Janssens")));
	}

	@Test
	public void aSessionWithoutEndAndANoteWithoutNameTakeASearch() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// Each row sets just one text column: 5024 a name only, 5025 a description only. Neither
		// sets an end time.
		for (String[] r : new String[][] { { "5024", "name", "Open mic" }, { "5025", "description", "Doors open at nine." } }) {
			ContentValues cv = new ContentValues();
			cv.put("id", r[0]);
			cv.put("sessiongroupid", "5001");
			cv.put(r[1], r[2]);
			cv.put("starttime", "18h00");
			DB.write("sessions", cv);
		}
		Host h = new Host();
		h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5030")).putExtra("title", "PROGRAMME"));
		// The description-only row is shown by its description.
		assertTrue(h.texts().containsAll(Arrays.asList("Open mic", "Doors open at nine.")));
		h.current.findViewById(R.id.searchbtn).performClick();
		((EditText) h.current.findViewById(R.id.search_box)).setText("mic");
		assertTrue(h.texts().contains("Open mic"));
		// The description has no 'mic', so it drops out, and a row without a name does not stop
		// the filter.
		assertFalse(h.texts().contains("Doors open at nine."));
	}
}
