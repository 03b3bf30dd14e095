/*
 * Tests the conference bag from the exhibitor and attendee details of event 1181. The first add
 * asks for an e-mail, later adds use it at once, and every add or removal ends up as a row on the
 * server under that e-mail. The local personal table holds one row per item with a synced flag,
 * and that row's id is the key in the server's map.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AttendeeDetailTest {
	/**
	 * JUnit builds a new instance for each test method, so every test gets a fresh Host.
	 */
	Host h = new Host();

	@Test
	public void theConferenceBagIsSyncedUnderTheEmailAskedOnce() throws Exception {
		// App.id is set before importApp, and the event and type statics are set after it.
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		h.open(ExhibitorDetail.class, new Intent().putExtra("title", "Categories").putExtra("id", "5503"));
		assertTrue(h.tap("Add to conference bag"));
		// With no e-mail known yet, the add opens a dialog whose view is the address field.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("visitor@example.com");
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Settling lets the work started by OK finish, so the confirmation text is on screen when
		// it is read.
		Host.settle();
		assertTrue(h.texts().contains("Added to your conference bag."));
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		// the e-mail is known now: the attendee goes in at once, and both rows go up
		h.open(AttendeeDetail.class, new Intent().putExtra("title", "Detail").putExtra("id", "5592"));
		assertTrue(h.tap("Add to conference bag"));
		assertTrue(h.texts().contains("Added to your conference bag."));
		// There are two rows, one per table, each keyed by its local personal row id.
		Map<String, JSONObject> bag = uploaded(2);
		assertEquals("exhibitors", bag.get(DB.getObject("personal", "tableid", "5503").get("id")).get("table_value"));
		assertEquals("attendees", bag.get(DB.getObject("personal", "tableid", "5592").get("id")).get("table_value"));
		assertEquals(0, DB.getSize("personal", "synced", "0"));

		// coming back, removing marks the row deleted and sends that too
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		h.open(AttendeeDetail.class, new Intent().putExtra("title", "Detail").putExtra("id", "5592"));
		assertTrue(h.tap("Remove from conference bag"));
		// Removing keeps the row and sets deleted to 1, so the server still holds two rows, not
		// one.
		assertEquals("1", uploaded(2).get(DB.getObject("personal", "tableid", "5592").get("id")).get("deleted"));

		// coming back once more, the removed attendee is out of the bag
		h.open(AttendeeDetail.class, new Intent().putExtra("title", "Detail").putExtra("id", "5592"));
		assertTrue(h.texts().contains("Add to conference bag"));
	}

	/** The rows the stand-in holds for the e-mail, once it holds n of them. */
	Map<String, JSONObject> uploaded(int n) throws Exception {
		// Polls every 100 ms for up to 10 seconds, which is about 100 checks, and fails with an
		// AssertionError after that.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			Map<String, JSONObject> bag = Host.server.confbags.get("visitor@example.com");
			// Returns only when the count is exactly n and no local row is left unsynced, so a bag
			// of three would keep it waiting.
			if (bag != null && bag.size() == n && DB.getSize("personal", "synced", "0") == 0)
				return bag;
		}
		throw new AssertionError("not uploaded");
	}
}
