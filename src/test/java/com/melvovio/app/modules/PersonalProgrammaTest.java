/*
 * Exercises the personal programme's two tabs, sessions and exhibitors, opened through launcher
 * 5032. One test removes entries by long press and a Yes confirmation. The other writes entries
 * while the screen lies under another one and checks they show on return. Entries go straight into
 * the persprog table, the same table the asserts count, so the screen is checked against what is
 * stored.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LauncherUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PersonalProgrammaTest {

	@Test
	public void theSessionAndExhibitorTabsWithRemoval() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		// as the session and exhibitor details add them
		DB.write("persprog", "sessionid", "5012");
		DB.write("persprog", "exhibitorid", "5500");
		Host h = new Host();
		// LauncherUtil.getIntent turns the stored launcher row into the intent a tap on that tile
		// would send, so the screen opened is the one the row names.
		h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5032")).putExtra("title", "MY PROGRAMME"));
		assertTrue(h.texts().contains("Wine pairing for beginners"));

		ListView sessions = (ListView) h.current.findViewById(R.id.lvsessions);
		// getChildAt(0) is the first visible row, here the only session. The long press brings up
		// the confirmation tapped next.
		sessions.getChildAt(0).performLongClick();
		assertTrue(h.tap("Yes"));
		assertEquals(0, DB.getSize("persprog", "sessionid", "5012"));
		// With no sessions left, the empty-programme description is shown instead.
		assertTrue(h.texts().contains(h.current.getString(R.string.persprogdescription)));

		assertTrue(h.tap("Exhibitors"));
		assertTrue(h.texts().contains("Barista Tools"));
		assertTrue(h.tap("Barista Tools"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		// Setting current back to the first opened activity returns to the programme without a
		// back step, so the exhibitor list found next is the programme's own.
		h.current = h.opened.get(0);
		((ListView) h.current.findViewById(R.id.lvexhibitors)).getChildAt(0).performLongClick();
		assertTrue(h.tap("Yes"));
		assertEquals(0, DB.getSize("persprog", "exhibitorid", "5500"));
		// Removing the exhibitor must also take it off the visible tab.
		assertFalse(h.texts().contains("Barista Tools"));
	}

	@Test
	public void itemsAddedWhileTheListsWereEmptyShowOnReturn() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		Host h = new Host();
		h.open(LauncherUtil.getIntent(DB.getObject("launchers", "id", "5032")).putExtra("title", "MY PROGRAMME"));
		// Both tables are empty here, so only the description shows.
		assertTrue(h.texts().contains(h.current.getString(R.string.persprogdescription)));

		// as a detail screen on top adds a session and an exhibitor
		h.open(ExhibitorDetail.class, new Intent().putExtra("title", "Categories").putExtra("id", "5500"));
		// The writes happen while ExhibitorDetail is in front, so the programme only sees them
		// when it comes back on back.
		DB.write("persprog", "sessionid", "5012");
		DB.write("persprog", "exhibitorid", "5500");
		h.back();
		assertEquals(PersonalProgramma.class, h.current.getClass());
		assertTrue(h.texts().contains("Wine pairing for beginners"));
		// The empty description must go away once there are entries again.
		assertFalse(h.texts().contains(h.current.getString(R.string.persprogdescription)));
		assertTrue(h.tap("Exhibitors"));
		assertTrue(h.texts().contains("Barista Tools"));
	}
}
