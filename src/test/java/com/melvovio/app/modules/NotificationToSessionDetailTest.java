/*
 * Checks that the notification entry screen, given only a session id, opens that session's detail
 * and then finishes itself.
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
public class NotificationToSessionDetailTest {

	@Test
	public void aNotifiedSessionOpensItsDetail() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		// as the notification's PendingIntent starts it
		h.open(NotificationToSessionDetail.class, new Intent().putExtra("id", "5013"));
		assertEquals(SessionDetail.class, h.current.getClass());
		assertTrue(h.texts().contains("DETAIL"));
		assertTrue(h.texts().contains("Plant-based menus that sell"));
		// opened.get(0) is the entry screen started first. isFinishing shows it closed itself
		// after handing over to SessionDetail.
		assertTrue(h.opened.get(0).isFinishing());
	}
}
