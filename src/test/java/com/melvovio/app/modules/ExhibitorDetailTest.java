/*
 * Walks the cells of an exhibitor detail in event 1181 of app 1538. Each in-app cell must open its
 * screen with the right extras, and each contact cell must send an outside intent. The bag and
 * personal program cells must write their rows and change their labels. The tap helper returns to
 * the detail after each opened screen, so every check starts from the same Host.current, and the
 * before method sets the app, event and type statics before each test.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorDetailTest {
	/**
	 * Each test gets its own Host, and detail holds the screen that tap returns to, so it must be
	 * set before tap is used.
	 */
	Host h = new Host();
	Activity detail;

	/** Taps the cell showing the text, checks the screen it opened, and comes back to the detail. */
	Activity tap(String text, Class<?> opens) {
		// The text names the failing cell in the assertion message.
		assertTrue(text, h.tap(text));
		Activity a = h.current;
		assertEquals(opens, a.getClass());
		h.current = detail;
		return a;
	}

	@Before
	public void event() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
	}

	@Test
	public void everyCellOfAnExhibitor() throws Exception {
		// as the exhibitor list opens a row
		h.open(ExhibitorDetail.class, new Intent().putExtra("title", "Categories").putExtra("id", "5500"));
		detail = h.current;
		assertTrue(h.texts().toString().contains("Espresso machines, grinders and barista training for bars and hotels."));
		assertTrue(h.texts().containsAll(Arrays.asList("Barista Tools", "Booth A12",
				"+32 9 222 33 44",
				"sales@baristatools.example", "Koffiestraat 5, 9000 Gent", "Artists", "Add to conference bag")));

		// The image list receives a where clause ending in the exhibitor's own id, 5500.
		assertTrue(tap("More pictures", ImagesList.class).getIntent().getStringExtra("where").endsWith("tableId == 5500"));
		// the detail logs its stop under its own name, not that of the screen opened over it
		assertTrue(ShadowLog.getLogsForTag("TCAnalytics").stream()
				.anyMatch(l -> l.msg.startsWith("modules.ExhibitorDetail event modules.ExhibitorDetail_stop ")));
		Intent map = tap("Show on map", MapV2.class).getIntent();
		// The map receives position 200, 200, item 5600 and the type id.
		assertEquals(Arrays.asList("200", "200", "5600", "id"), Arrays.asList(map.getStringExtra("x"),
				map.getStringExtra("y"), map.getStringExtra("id"), map.getStringExtra("type")));
		assertEquals("http://www.baristatools.example/", tap("Visit website", Webview.class).getIntent().getStringExtra("url"));
		assertEquals("5500", tap("Show sessions", SessionsOfSpeaker.class).getIntent().getStringExtra("id"));
		// the groups the exhibitor belongs to
		GroupListNEW groups = (GroupListNEW) tap("Artists", GroupListNEW.class);
		// Exactly one group holds this exhibitor.
		assertEquals(1, groups.getListAdapter().getCount());
		assertEquals("Coffee & drinks", ((TCListObject) groups.getListAdapter().getItem(0)).getText());
		assertEquals("5500", tap("Show notes", NotesOf.class).getIntent().getStringExtra("exhibitorid"));
		for (String other : new String[] { "+32 9 222 33 44", "sales@baristatools.example", "Koffiestraat 5" })
			assertTrue(h.tap(other));
		// Only the three contact taps leave the app, since the website opened a Webview inside it,
		// so the count is exactly three.
		assertEquals(3, h.external.size());
		assertEquals("tel:+32 9 222 33 44", Uri.decode(h.external.get(0).getDataString()));

		assertTrue(h.tap("Add to personal program"));
		// Adding writes one persprog row for exhibitor 5500 and shows the confirmation string.
		assertEquals(1, DB.getSize("persprog", "exhibitorid", "5500"));
		assertTrue(h.texts().contains(detail.getString(R.string.addedtopersprog)));
	}

	@Test
	public void sessionsAreOfferedOnlyToTheirOwnSpeaker() throws Exception {
		ContentValues cv = new ContentValues();
		cv.put("id", "5022");
		cv.put("eventid", "1181");
		cv.put("name", "Another speaker's demo");
		// 55010 begins with 5501, so this other speaker's session would show the cell if speakers
		// were matched by prefix.
		cv.put("speaker", "55010");
		DB.write("sessions", cv);
		h.open(ExhibitorDetail.class, new Intent().putExtra("title", "Categories").putExtra("id", "5501"));
		assertFalse(h.texts().contains("Show sessions"));
	}

	@Test
	public void theConferenceBagCellTellsWhatTheBagHolds() throws Exception {
		h.open(ExhibitorDetail.class, new Intent().putExtra("title", "Categories").putExtra("id", "5500"));
		detail = h.current;
		assertTrue(h.tap("Add to conference bag"));
		assertTrue(h.type("mail", "ann@example.org"));
		// There are two OK taps: one for the e-mail dialog and one for the confirmation.
		assertTrue(h.tap("OK"));
		assertTrue(h.tap("OK"));
		assertTrue(h.texts().contains("Remove from conference bag"));

		assertTrue(h.tap("Remove from conference bag"));
		assertTrue(h.tap("Show notes"));
		// Coming back from the notes, the cell must say Add again, so the label is read afresh on
		// return.
		h.back();
		assertTrue(h.texts().contains("Add to conference bag"));
	}
}
