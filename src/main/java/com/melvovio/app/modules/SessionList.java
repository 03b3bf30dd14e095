/*
 * Shows the sessions tagged with the company name passed as the "bedrijf" extra, ordered by
 * session group, and opens SessionDetail for a tapped row. onCreate fills listitems from a SQL
 * query and hands that same list to SessionAdapter. onListItemClick reads listitems back by
 * position, so it relies on the adapter keeping the list's order.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class SessionList extends TCListActivity {
	List<TCObject> items;
	List<Object> listitems;
	String tag = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		UI.setTitle("Activiteiten");
		listitems = new ArrayList<Object>();

		if(getIntent().hasExtra("tag"))
			tag = getIntent().getStringExtra("tag");

		// Without a "bedrijf" extra no adapter is set and the list stays empty.
		if(getIntent().hasExtra("bedrijf")){

			String b = getIntent().getStringExtra("bedrijf");
			// escape quotes so the value stays inside the SQL string literal
			if (b != null)
				b = b.replace("'", "''");

			// Sessions match through metadata rows whose ttable is 'session'; the left join to
			// sessiongroups adds groupname, and "starttime +0" makes SQLite sort start times as
			// numbers.
			listitems.addAll(DB.getQueryFromDb("select sessions.*, sessiongroups.name AS groupname from sessions left join metadata on sessions.id == metadata.identifier left join sessiongroups on sessiongroupid == sessiongroups.id where metadata.ttable == 'session' AND metadata.value == '"+b+"' ORDER BY sessiongroups.name, sessions.starttime +0"));

			setListAdapter(new SessionsPerSessionGroup.SessionAdapter(listitems, getListView(), R.drawable.icon));

		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = listitems.get(position);

		// Exact class checks, so an item whose class is a subclass matches neither branch and the
		// tap does nothing.
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, SessionDetail.class);

			Bundle b = new Bundle();

			TCListObject tco = (TCListObject) o;
			b.putString("id", "" + tco.getId());
			intent.putExtras(b);

			startActivity(intent);
		}
		if (o.getClass() == TCObject.class) {
			Intent intent = new Intent(this, SessionDetail.class);

			Bundle b = new Bundle();

			TCObject tco = (TCObject) o;
			b.putString("id", "" + tco.get("id"));
			intent.putExtras(b);

			startActivity(intent);
		}
	}
}
