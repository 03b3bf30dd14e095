/*
 * Opens catalog item 3010 of app 2004. The test checks that the phone number and web address in
 * the body text become links, and that the visible shop image opens the shop page in a Webview.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatalogDetailTest {

	@Test
	public void linksTheWebAddressAndPhoneNumbersAndTheShopButtonOpensTheShop() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		h.open(CatalogDetail.class, new Intent().putExtra("id", "3010").putExtra("title", "Services"));

		assertTrue(h.texts().contains("Office cleaning"));
		TextView text = (TextView) h.current.findViewById(R.id.text);
		List<String> links = new ArrayList<String>();
		// Links are read from the URLSpan objects on the displayed text, so they must exist as
		// spans and not only as plain text.
		for (URLSpan s : ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class))
			links.add(s.getURL());
		// The list of found links is the failure message, so a miss shows what was linked instead.
		assertTrue(links.toString(), links.contains("tel:078/150 150"));
		assertTrue(links.toString(), links.contains("http://www.brightline.example/offices"));

		View shop = h.current.findViewById(R.id.shopimg);
		assertEquals(View.VISIBLE, shop.getVisibility());
		shop.performClick();
		// follow moves Host.current to the activity the click asked for.
		h.follow();
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://shop.brightline.example/offices", h.current.getIntent().getStringExtra("url"));
	}

}
