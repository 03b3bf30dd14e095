/*
 * Loads the event's session groups once in onCreate and keeps an index into them. showDay rebuilds
 * the whole list for the group at that index, and next and prev only move the index and call
 * showDay again. Sessions are queried sorted by location and then start time, so each stage's
 * sessions sit together and a header String goes in whenever the location changes. detail is
 * static, so it builds the intent from any Context.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

/**
 * The current event's sessions of one day (session group, stepped with prev/next), under a header
 * per stage (location). In a tab of FestivalSession, which passes no title, the title bar is hidden.
 */
public class SessionByStage extends TCListActivity {
	List<TCObject> days;
	List<Object> listitems;
	/**
	 * The index stays in range only because showDay hides prev at the first day and next at the
	 * last.
	 */
	int day = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(savedInstanceState);

		if (!getIntent().hasExtra("title"))
			UI.hide(R.id.title);
		findViewById(R.id.prevnext).setBackgroundColor(LO.sessionHeaderColor);
		UI.setTextColor(R.id.group, LO.sessionHeaderTextColor);

		days = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0");
		showDay();
	}

	private void showDay() {
		// With no groups both buttons hide: prev because day is 0, and next because 0 >= -1.
		findViewById(R.id.prev).setVisibility(day == 0 ? View.INVISIBLE : View.VISIBLE);
		findViewById(R.id.next).setVisibility(day >= days.size() - 1 ? View.INVISIBLE : View.VISIBLE);
		listitems = new ArrayList<Object>();
		if (days.size() > 0) {
			UI.setText(R.id.group, days.get(day).get("name"));
			String stage = null;
			for (TCObject tco : DB.getListFromDb("sessions", "sessiongroupid", days.get(day).get("id"), "location, starttime")) {
				// Because stage starts as null, the first session always gets a header. A session
				// without a location gets an empty header.
				if (!tco.get("location", "").equals(stage)) {
					stage = tco.get("location", "");
					listitems.add(stage);
				}
				TCListObject2 tlo = new TCListObject2();
				tlo.celLayout = R.layout.cell_festlistview;
				tlo.id = tco.get("id");
				tlo.setField(R.id.text, tco.get("name"));
				// The 'h' separator of stored times shows as a colon, e.g. 9h00 - 10h15 becomes
				// 9:00 - 10:15.
				tlo.setField(R.id.sub1, tco.get("starttime", "").replace('h', ':') + " - " + tco.get("endtime", "").replace('h', ':'));
				tlo.img = tco.get("imagethumb", null);
				tlo.defaultDrawable = LO.ph;
				tlo.arrow = true;
				listitems.add(tlo);
			}
		}
		// A fresh adapter is set for each day, because listitems is replaced rather than changed.
		setListAdapter(new TCListObject2.TCListObjectAdapter2(listitems));
	}

	public void next(View v) {
		day++;
		showDay();
	}

	public void prev(View v) {
		day--;
		showDay();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Stage headers are Strings and are skipped; only TCListObject2 rows open a detail.
		Object o = listitems.get(position);
		if (o.getClass() == TCListObject2.class)
			startActivity(detail(this, ((TCListObject2) o).id));
	}

	/** The detail of a session: ArtistDetail in a festival app, SessionDetail otherwise. */
	static Intent detail(Context c, String id) {
		Intent intent = new Intent(c, App.typeid.equals("10") ? ArtistDetail.class : SessionDetail.class);
		intent.putExtra("id", id);
		intent.putExtra("title", c.getString(R.string.detail));
		return intent;
	}
}
