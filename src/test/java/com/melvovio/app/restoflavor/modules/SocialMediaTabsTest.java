/*
 * Tests the social tabs. Which tabs appear depends on the scope given: an event, the app, a venue,
 * or none. The news tab lists the scope's news newest first and opens a detail with a read-more
 * link. The Facebook and Twitter tabs show the posts and tweets served for the scope. importApp
 * sets the app's type and event from the imported tables before open builds the screen.
 */
package com.melvovio.app.restoflavor.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.modules.NewsDetail;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SocialMediaTabsTest {

	/** Imports the app and sets its type and event as Splash does. */
	static void importApp(String id) throws Exception {
		App.id = id;
		Host.startServer();
		// https (the photo posts' pictures) to the stand-in too, where it fails: no outside host
		System.setProperty("https.proxyHost", "127.0.0.1");
		// The port is read from the running server, so startServer must come before these
		// properties are set.
		System.setProperty("https.proxyPort", String.valueOf(Host.server.port()));
		// The https proxy is set before the import, so requests made during the import already go
		// through it.
		Host.importApp();
		// The app's type and event are read back from the imported tables, so they can only be set
		// after importApp.
		App.typeid = DB.getObject("app", "id", id).get("apptypeid");
		App.curEventId = DB.getObject("events", "appid", id).get("id");
	}

	/** Opens the tabs as launcher module 1 does for the scope (type null: as module 28, no scope). */
	static Host open(String type, String id) {
		// When the scope has no social data, the title also becomes the label of the single tab,
		// as the venue case below shows.
		Intent i = new Intent().putExtra("title", "SOCIAL");
		// With a null type neither extra is put, so the screen is opened with no scope.
		if (type != null)
			i.putExtra("type", type).putExtra("id", id);
		Host h = new Host();
		h.open(SocialMediaTabs.class, i);
		return h;
	}

	/**
	 * Reads the label of each tab in the strip, from left to right.
	 */
	static List<String> tabs(Host h) {
		List<String> out = new ArrayList<String>();
		ViewGroup tabs = (ViewGroup) h.current.findViewById(R.id.tabs);
		for (int i = 0; i < tabs.getChildCount(); i++)
			out.add(((TextView) tabs.getChildAt(i).findViewById(R.id.title)).getText().toString());
		return out;
	}

	@Test
	public void newsTabListsTheScopesNewsNewestFirstAndOpensTheDetailWithReadMore() throws Exception {
		importApp("2010");
		Host h = open("eventid", "4001");
		List<String> texts = h.texts();
		// Newer news comes first, and news outside event 4001's scope is left out.
		assertTrue(texts.indexOf("Gates open Friday at noon") < texts.indexOf("The festival guide in the paper"));
		assertFalse(texts.contains("The festival app is here"));

		assertTrue(h.tap("Gates open Friday at noon"));
		assertEquals(NewsDetail.class, h.current.getClass());
		// The detail shows the news text as stored in its txt column.
		assertTrue(h.texts().contains(DB.getObject("news", "id", "4051").get("txt")));
		// READ MORE opens the news link in the in-app web view.
		assertTrue(h.tap("READ MORE"));
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://www.riverside.example/news/gates", h.current.getIntent().getStringExtra("url"));
	}

	@Test
	public void facebookTabShowsTheScopesWall() throws Exception {
		importApp("2010");
		Host h = open("eventid", "4001");
		assertTrue(h.tap("Facebook"));
		List<String> texts = h.texts();
		// Each expected post text, date label and count must appear; the text is passed as the
		// message so a failure names the missing one.
		for (String t : new String[] { "Tickets for Sunday", "The last day tickets are on sale now.", "1k",
				"Aftermovie 2012", "The river stage is being built!", "The site from above." })
			assertTrue(t, texts.contains(t));
	}

	@Test
	public void twitterTabShowsTheTweetsOfEachSearch() throws Exception {
		importApp("2010");
		Host h = open("eventid", "4001");
		assertTrue(h.tap("Twitter"));
		List<String> texts = h.texts();
		assertTrue(texts.contains("Gates open Friday at noon. See you by the river!"));
		assertTrue(texts.contains("Counting the days to #riverside2013"));
		// A tweet that no search of the event matches is not shown.
		assertFalse(texts.contains("Stand plans for hall 3 are online."));
	}

	@Test
	public void theSocialRowAndTheNewsOfTheScopeGiveTheTabs() throws Exception {
		importApp("2010");
		// The event's scope has news, Facebook, Twitter and photos, so it gets four tabs; the
		// app's scope has only news and Twitter.
		assertEquals("[News, Facebook, Twitter, Photos]", tabs(open("eventid", "4001")).toString());
		assertEquals("[News, Twitter]", tabs(open("appid", "2010")).toString());
		// A venue with no news and no social data gives one tab named by the title, an empty-news
		// text, and the loading view gone.
		Host none = open("venueid", "4999");
		assertEquals("[SOCIAL]", tabs(none).toString());
		assertTrue(none.texts().contains("No news available."));
		assertEquals(View.GONE, none.current.findViewById(R.id.loading).getVisibility());

		// Importing app 1538 resets the type and event, and opening with no scope then gives that
		// app's tabs.
		importApp("1538");
		assertEquals("[News, Facebook, Twitter]", tabs(open(null, null)).toString());
	}

}
