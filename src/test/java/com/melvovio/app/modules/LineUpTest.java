/*
 * Checks that the line-up opens for an event whose days have no sessions, still showing a day
 * heading. It must also open for an event with no days at all.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LineUpTest {

	@Test
	public void aDayWithoutSessionsOpens() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		Host h = new Host();
		// the trade fair's days have no line-up entries
		h.open(LineUp.class, new Intent().putExtra("title", "LINE-UP"));
		assertEquals(LineUp.class, h.current.getClass());
		assertTrue(h.texts().contains("SUNDAY 17 NOVEMBER"));
		// and an event without days
		App.curEventId = "6001";
		h.open(LineUp.class, new Intent().putExtra("title", "LINE-UP"));
		assertEquals(LineUp.class, h.current.getClass());
	}
}
