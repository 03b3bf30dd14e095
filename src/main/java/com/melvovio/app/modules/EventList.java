/*
 * Builds one flat list of section-header Strings and TCListObject rows from the events table,
 * filtered to the current app and optionally to a tag, and gives it to a single adapter. Tap
 * positions index that same list. A tap fetches the event in the background with the app and event
 * ids and stores the reply in the database. It then counts the event's launchers to choose the
 * next screen.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The events under an event (the eventid extra, else the current event), with the tag extra ("all"
 * or none: every tag), in now / permanent / future / past sections. A tap downloads the event and
 * opens its launcher, or its info page when it has one module.
 */
public class EventList extends TCListActivity {

	/**
	 * This list holds Strings and rows in display order, and onListItemClick relies on its
	 * positions matching the adapter's.
	 */
	List<Object> listitems = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		String eventid = getIntent().hasExtra("eventid") ? getIntent().getStringExtra("eventid") : App.curEventId;
		String tag = getIntent().getStringExtra("tag");
		Set<String> tagged = null;
		// The tag matches without regard to case, both for "all" here and for the tags query
		// (COLLATE NOCASE). A null tagged set means no tag filter.
		if (tag != null && !tag.equalsIgnoreCase("all")) {
			tagged = new HashSet<String>();
			for (TCObject t : DB.getListFromDb("tags", "tag COLLATE NOCASE", tag))
				tagged.add(t.get("eventid"));
		}

		// Dates are compared as yyyy-MM-dd strings; a datefrom of 1970-01-01 marks a permanent event.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		String[] headers = { getString(R.string.eventsnow), getString(R.string.permanentevents),
				getString(R.string.futurevents), getString(R.string.pastevents) };
		List<List<TCListObject>> sections = new ArrayList<List<TCListObject>>();
		for (int s = 0; s < 4; s++)
			sections.add(new ArrayList<TCListObject>());

		for (TCObject e : DB.getListFromDb("events", "parentid", eventid, "order_value +0 ASC, datefrom ASC")) {
			// Children of other apps are skipped even when their parentid matches.
			if (!App.id.equals(e.get("appid")) || (tagged != null && !tagged.contains(e.get("id"))))
				continue;
			String from = e.get("datefrom", ""), to = e.get("dateto", "");
			// The tests run in order, so permanent wins over future, future over past, and
			// anything left is now. A datefrom after today is future even if its dateto has
			// passed. A dateto equal to today's string is not less than it, so the event stays in
			// now. An empty dateto sorts before any date, so an undated event that has started
			// lands in past.
			int s = from.startsWith("1970-01-01") ? 1 : from.compareTo(today) > 0 ? 2 : to.compareTo(today) < 0 ? 3 : 0;
			sections.get(s).add(new TCListObject(e.get("id"), e.get("name"),
					s == 1 ? getString(R.string.permanent) : Converter.datesToString(from, to), null, e.get("eventlogo", "")));
		}
		// Sections always come out in the order now, permanent, future, past, and an empty section
		// gets no header.
		for (int s = 0; s < 4; s++) {
			if (sections.get(s).size() > 0) {
				listitems.add(headers[s]);
				listitems.addAll(sections.get(s));
			}
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// section headers are plain Strings in the same list
		Object o = listitems.get(position);
		// Header Strings fail this exact class check and are not clickable.
		if (o.getClass() != TCListObject.class)
			return;
		final String eventid = ((TCListObject) o).getId();
		loading.show();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... args) {
				List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("appid", App.id));
				postparams.add(new BasicNameValuePair("eventid", eventid));
				// The download runs off the UI thread, and the screen is chosen in onPostExecute
				// only after the rows are written.
				DB.jsonToDB(Internet.request("getEvent", postparams), "eventid == " + eventid);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				loading.dismiss();
				Intent i;
				// With more than one launcher row the event gets its own launcher; with one or
				// none its info page opens directly.
				if (DB.getSize("launchers", "eventid", eventid) > 1) {
					i = new Intent(EventList.this, TCLauncherEvent.class);
				} else {
					i = new Intent(EventList.this, InfoEvent.class);
					i.putExtra("title", "INFO");
				}
				i.putExtra("eventid", eventid);
				startActivity(i);
			}
		}.execute();
	}
}
