/*
 * Checks the launcher of app 2004: the Call cell dials the hotline as an outside intent, and the
 * Tips and Info cells open their screens inside the app.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.modules.GroupList;
import com.melvovio.app.modules.business.Info;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCSecurailLauncherTest {

	@Test
	public void callsTheHotlineAndOpensTheTipsAndTheCompanyInfo() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("2004");
		// The launcher is opened directly once the app has started, and the returned instance is
		// kept so the test can come back to it.
		TCSecurailLauncher home = (TCSecurailLauncher) h.open(TCSecurailLauncher.class, new Intent());

		assertTrue(h.tap("Call"));
		assertEquals("tel:0800 00 000", h.external.get(0).getDataString());
		assertTrue(h.tap("Tips"));
		assertEquals(GroupList.class, h.current.getClass());
		assertEquals("Services", h.current.getIntent().getStringExtra("module"));
		// Tapping Tips moved Host.current to the list, and setting it back lets the Info tap
		// search the launcher again.
		h.current = home;
		assertTrue(h.tap("Info"));
		assertEquals(Info.class, h.current.getClass());
	}

}
