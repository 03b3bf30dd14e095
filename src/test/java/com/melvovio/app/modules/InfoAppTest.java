/*
 * Reads the app row from the DB and checks that its address, phone, website and email each appear
 * on the info screen. Tapping the website must open the web screen with that URL.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoAppTest {

	@Test
	public void showsTheAppsContactRowsAndOpensItsWebsite() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		TCObject app = DB.getFirstObject("app");
		Host h = new Host();
		h.open(InfoApp.class, new Intent());

		List<String> texts = h.texts();
		for (String column : new String[] { "address", "telephone", "website", "email" })
			assertTrue(column, texts.contains(app.get(column)));
		assertTrue(texts.contains("About this app"));

		assertTrue(h.tap(app.get("website")));
		assertEquals(Webview.class, h.current.getClass());
		assertEquals(app.get("website"), h.current.getIntent().getStringExtra("url"));
	}

}
