/*
 * Loads RSS feeds from the test server. The first test checks the item titles and dates as shown,
 * and that a tap opens the item's link in Webview. The second checks that a feed that cannot be
 * loaded ends in the generic error toast.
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RSSTest {

	@Test
	public void listsTheFeedsItemsWithDateAndOpensTheArticle() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		h.open(RSS.class, new Intent().putExtra("url", "http://files.example/festival/feed.xml"));

		// the second item has a guid with an attribute and an enclosure that closes itself
		List<String> texts = h.texts();
		// CDATA markers go, \\u escapes are decoded
		assertTrue(texts.contains("Line-up complete: 40 bands & 3 stages"));
		assertTrue(texts.contains("Caf\u00e9 stage opens on Friday"));
		// The date is shown as the feed gives it, not turned into an age.
		assertTrue(texts.contains("Fri, 17 May 2013 08:15:00 +0000"));

		assertTrue(h.tap("Camping tickets sold out"));
		assertEquals(Webview.class, h.current.getClass());
		// The url passed on is the item's link, not the feed's url.
		assertEquals("http://www.riverside.example/news/camping", h.current.getIntent().getStringExtra("url"));
	}

	@Test
	public void aFeedThatCannotBeLoadedIsTold() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		new Host().open(RSS.class, new Intent().putExtra("url", "http://files.example/festival/gone.xml"));
		// No list is checked here; the toast is the only visible sign of the failure.
		assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
	}

}
