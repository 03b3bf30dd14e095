/*
 * Drives the news module under Robolectric against the test server's imported app. The first test
 * checks the list order, the age label and the detail a news item opens. The second checks that a
 * reused cell shows its text view again for the next item. The third checks the two age
 * conversions of Converter. The screen tests call Host.startServer and Host.importApp first, and
 * set the App statics before opening, because those statics pick the app and event the screen
 * reads.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.format.DateUtils;
import android.view.View;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.TCListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class NewsTest {

	@Test
	public void aBusinessAppsNewsModuleListsTheNewsNewestFirstWithTheirAge() throws Exception {
		// These App fields are class-wide, so each test sets them itself instead of relying on
		// values left by an earlier test.
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		App.curEventId = "4001";
		App.typeid = "4";
		// as the list launcher of a business app opens a module 1 row
		Host h = new Host();
		h.open(News.class, new Intent().putExtra("id", "4001").putExtra("type", "eventid").putExtra("title", "SOCIAL")
				.putExtra("eventid", App.curEventId));

		List<String> texts = h.texts();
		// Screen texts come in display order, so a smaller index means shown higher; newest first
		// puts the gates item above the timetable item.
		assertTrue(texts.indexOf("Gates open Friday at noon") < texts.indexOf("Timetable online"));
		// The expected label is computed with the same Converter call the screen uses, so the
		// assertion does not depend on when the test runs.
		Date datum = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2013-06-15 12:00:00");
		assertTrue(texts.contains(Converter.dateToTimeAgo(datum)));

		// The tap result is asserted so the detail checks below only run after the tap took place.
		assertTrue(h.tap("The festival guide in the paper"));
		assertEquals(NewsDetail.class, h.current.getClass());
		// The detail of this item must show the web view and hide the plain text view, as the two
		// visibility checks require.
		assertEquals(View.VISIBLE, h.current.findViewById(R.id.web).getVisibility());
		assertEquals(View.GONE, h.current.findViewById(R.id.sctext).getVisibility());
	}

	@Test
	public void aCellOfANewsWithoutTitleShowsTheTitleOfTheNextNews() {
		// This test builds the adapter without a Host, so App.act is given a plain activity to
		// work with.
		App.act = Robolectric.setupActivity(Activity.class);
		// Item 0 has a null title and item 1 has one, and both have the same default_news
		// drawable.
		News.NewsAdapter adapter = new News.NewsAdapter(Arrays.asList(new TCListObject("1", null, "", "", null),
				new TCListObject("2", "Timetable online", "", "", null)), null, R.drawable.default_news);
		// Rendering item 0 first and passing its view as convertView for item 1 makes the adapter
		// reuse a cell that was set up for a title-less item.
		View cell = adapter.getView(1, adapter.getView(0, null, null), null);
		// VISIBLE means getView sets the text view's visibility for each item, instead of keeping
		// the state left by the reused cell.
		assertEquals(View.VISIBLE, cell.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void theAgeIsTheTimeSinceTheDate() {
		long now = System.currentTimeMillis();
		// Three hours plus 60000 ms is 10,860,000 ms back, just past the three-hour mark, so the
		// label stays at three hours even if a little time passes before the call.
		assertEquals("3 hours ago", Converter.dateToTimeAgo(new Date(now - 3 * DateUtils.HOUR_IN_MILLIS - 60000)));
		// a tweet's created_at
		String fiveMinutesAgo = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US).format(new Date(now - 5 * DateUtils.MINUTE_IN_MILLIS - 1000));
		// The extra 1000 ms keeps the difference inside the five-minute bucket. Locale.US keeps
		// the day and month names in English whatever the default locale is, so timeToTimeAgo
		// receives text in that form.
		assertEquals("5 minutes ago", Converter.timeToTimeAgo(fiveMinutesAgo));
	}

}
