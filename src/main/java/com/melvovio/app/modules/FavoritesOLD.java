/*
 * Shows the sessions saved as favorites in the current event, grouped by session group, and lets
 * the user open one or delete it. onResume rebuilds `listitems` from the database each time it
 * runs, group by group, placing a group-name String header before each group's session rows. Each
 * row's id has the form "sessionid:<id>", and both deletion and click split it on ':'. After a
 * deletion the list is rebuilt by calling onResume directly.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

public class FavoritesOLD extends TCListActivity {
	private static TCListObject2.TCListObjectAdapter2 adap;
	/**
	 * Mixes String headers and TCListObject2 rows, and its positions match the adapter's, so menu
	 * and click positions index it directly.
	 */
	List<Object> listitems;

	String urls = "";
	String ids = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (App.typeid.equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		// In SQLite "+0" makes order_value sort as a number, so "10" comes after "9" and not after
		// "1".
		final List<TCObject> groups = DB.getListFromDb("sessiongroups",
				"eventid", App.curEventId, "order_value +0");

		listitems = new ArrayList<Object>();

		for (TCObject group : groups) {
			List<Object> buffer = new ArrayList<Object>();

			// The WHERE on a sessions column drops favorites whose session row is missing, even
			// though the join is a LEFT JOIN.
			List<TCObject> list = DB
					.getQueryFromDb("SELECT * FROM favorites LEFT JOIN sessions ON sessions.id == favorites.sessionid WHERE sessions.sessiongroupid == '"
							+ group.get("id") + "' ORDER BY sessions.order_value + 0");
			for (TCObject tco : list) {
				TCListObject2 tlo = new TCListObject2();
				tlo.celLayout = R.layout.cell_festlistview;
				tlo.id = "sessionid:" + tco.get("id", "");

				tlo.setField(R.id.text, tco.get("name"));
				tlo.setField(
						R.id.sub1,
						tco.get("starttime") + " - " + tco.get("endtime")
								+ "   " + tco.get("location", ""));
				tlo.img = "";
				tlo.defaultImage = 0;
				tlo.arrow = true;

				buffer.add(tlo);
			}

			// A header is added only when the group has favorites and the event has more than one
			// group; a single-group event shows bare rows.
			if (buffer.size() > 0 && groups.size() > 1)
				listitems.add(group.get("name"));

			listitems.addAll(buffer);
		}

		adap = new TCListObject2.TCListObjectAdapter2(listitems);

		setListAdapter(adap);

		// The empty message appears only when no group produced any row.
		if (listitems.size() == 0) {
			findViewById(R.id.emptycontainer).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.empty))
					.setText(getString(R.string.nofavorites));
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(getResources().getString(R.string.favorites));
		menu.add(0, 0, 0, R.string.deletefave);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// Header Strings are skipped, so only session rows can be deleted.
		if (listitems.get(info.position).getClass() == TCListObject2.class) {
			TCListObject2 tco = (TCListObject2) listitems.get(info.position);

			String id = tco.id;
			// Splitting "sessionid:42" passes column "sessionid" and value "42" to DB.remove.
			DB.remove("favorites", id.split(":")[0], id.split(":")[1]);
		}

		// Calling onResume directly rebuilds the list from the database.
		onResume();

		return true;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Object object = l.getAdapter().getItem(position);
		// Clicks on header Strings do nothing.
		if (object.getClass() == TCListObject2.class) {
			TCListObject2 tco = (TCListObject2) object;

			Intent i = new Intent(this, SessionDetail.class);
			// SessionDetail takes the session id, the part after "sessionid:".
			i.putExtra("id", tco.id.split(":")[1]);
			i.putExtra("title", "detail");
			startActivity(i);
		}

	}
}
