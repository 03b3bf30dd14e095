/*
 * Checks that a business's contact screen shows its address, phones, mail and links for the
 * current venue. A phone row dials through an outside intent, while the website row opens the
 * in-app web view.
 */
package com.melvovio.app.modules.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	@Test
	public void showsTheContactCellsAndCallsAndOpensTheWebsite() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		// The screen shows the contact data of App.curVenueId, so it is set before opening.
		App.curVenueId = "3001";
		Host h = new Host();
		h.open(Contact.class, new Intent().putExtra("title", "CONTACT"));

		assertTrue(h.texts().containsAll(Arrays.asList("Contact", "Stationsstraat 12, 2000 Antwerpen", "+32 3 123 45 67",
				"+32 3 123 45 68", "info@brightline.example", "Visit website", "About this app")));
		h.tap("+32 3 123 45 67");
		// The first recorded outside intent dials the tapped number.
		assertEquals("tel:+32 3 123 45 67", h.external.get(0).getData().toString());
		// The website row opens the web view inside the app, so the result is read from h.current
		// and not from external.
		h.tap("Visit website");
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://www.brightline.example/", h.current.getIntent().getStringExtra("url"));
	}

}
