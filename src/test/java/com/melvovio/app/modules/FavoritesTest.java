/*
 * Follows an attendee into the conference bag and on to the favourites list, then deletes the bag
 * entry and waits for the deletion to reach the test server. A favourite session is written to the
 * DB before any screen opens, so the list shows a session section and a bag section. Deleting only
 * marks the local personal row. synced polls the DB until the background sync flags that row, and
 * the server's stored bag must then carry the same mark.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

	@Test
	public void favouritesAndTheBagWhoseRemovalIsMarkedAndSynced() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// Seeds one favourite session, so the favourites list has a Sessions section next to the
		// bag.
		DB.write("favorites", "sessionid", "5011");
		Host h = new Host();
		// an attendee goes into the bag, then its dialog shows the favourites
		h.open(AttendeeDetail.class, new Intent().putExtra("title", "Detail").putExtra("id", "5591"));
		assertTrue(h.tap("Add to conference bag"));
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(ask).getView()).setText("bag@example.com");
		// The dialog's view is the email field; the bag is filed under that address on the server,
		// which is read back at the end.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertTrue(h.tap("Show favorites"));
		Activity favorites = h.current;
		assertEquals(Favorites.class, favorites.getClass());
		// The last six texts are the session header, its row and location, then the bag header and
		// the attendee's two lines.
		assertEquals(Arrays.asList("Sessions", "Coffee roasting workshop", "Hall 1", "Conference bag", "Marc Dubois", "Bistro Lumiere"),
				h.texts().subList(h.texts().size() - 6, h.texts().size()));
		assertTrue(h.tap("Coffee roasting workshop"));
		assertEquals("5011", h.current.getIntent().getStringExtra("id"));

		// Tapping the session moved h.current to its detail; pointing it back at the list lets the
		// next tap reach the context menu there.
		h.current = favorites;
		ListView lv = ((Favorites) favorites).getListView();
		// The bag row is the last child of the list, and a long click on it opens the menu that
		// holds Delete.
		lv.getChildAt(lv.getCount() - 1).performLongClick();
		assertTrue(h.tap("Delete"));
		assertFalse(h.texts().contains("Marc Dubois"));
		// The local row is kept with deleted set to "1" instead of being removed, so the sync
		// still has a row to send.
		assertEquals("1", DB.getObject("personal", "tableid", "5591").get("deleted"));
		TCObject row = synced();
		Map<String, JSONObject> bag = Host.server.confbags.get("bag@example.com");
		// The server keys the bag's rows by the local row's id, so the same row is found there
		// marked deleted.
		assertEquals("1", bag.get(row.get("id")).get("deleted"));
	}

	/** The attendee's bag row, once the sync has marked it synced. */
	TCObject synced() throws Exception {
		// Polls every 100 ms for up to 10 s, and reads the row again on success so the returned
		// object carries the synced state.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(100))
			if (DB.getObject("personal", "tableid", "5591").get("synced").equals("1"))
				return DB.getObject("personal", "tableid", "5591");
		throw new AssertionError("not synced");
	}
}
