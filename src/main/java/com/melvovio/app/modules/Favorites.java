package com.melvovio.app.modules;

import android.content.ContentValues;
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
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The user's favourite sessions, exhibitors and events, and the conference bag (the personal rows
 * of type confbag not deleted), one section each. Row ids have the form "type;id" (as in
 * PersonalProgram): a favorites column, or the table of a conference-bag item. A long press
 * removes the row; removing a conference-bag item marks it deleted and unsynced, then syncs.
 */
public class Favorites extends TCListActivity {
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		((TextView) findViewById(R.id.empty)).setText(getString(R.string.nofavorites));
		registerForContextMenu(getListView());
	}

	@Override
	public void onResume() {
		super.onResume();

		// The list is rebuilt on every resume, so rows changed in a detail screen or removed here
		// show at once.
		listitems = new ArrayList<Object>();
		// The prefix of each row id is the favorites column the query joins on, for example
		// "sessionid;42".
		section(R.string.fav_sessions, "sessionid", DB.getQueryFromDb("SELECT sessions.* FROM favorites JOIN sessions ON sessions.id == favorites.sessionid ORDER BY sessions.name"), "location");
		section(R.string.fav_exhibitors, "exhibitorid", DB.getQueryFromDb("SELECT exhibitors.* FROM favorites JOIN exhibitors ON exhibitors.id == favorites.exhibitorid ORDER BY exhibitors.name"), "booth");
		section(R.string.fav_events, "eventid", DB.getQueryFromDb("SELECT events.* FROM favorites JOIN events ON events.id == favorites.eventid ORDER BY events.datefrom"), "datefrom");

		// A bag item shows its attendee or exhibitor; an item of another table shows its id.
		List<TCObject> bag = new ArrayList<TCObject>();
		for (TCObject p : DB.getListFromDb("personal", "type == 'confbag' AND deleted", "0")) {
			TCObject item = p.has("table_value") ? DB.getObject(p.get("table_value"), "id", p.get("tableid")) : new TCObject();
			// The id is set after the lookup, so the row id holds tableid even when no row was
			// found.
			item.vars.put("id", p.get("tableid"));
			if (item.has("firstname"))
				item.vars.put("name", item.get("firstname") + " " + item.get("name", ""));
			item.vars.put("type", p.get("table_value", ""));
			bag.add(item);
		}
		// With type null the prefix is the item's table, for example "attendees;7". Removal uses
		// this to tell a bag item from a favourite.
		section(R.string.conf_title, null, bag, "company");

		setListAdapter(new TCListObject2.TCListObjectAdapter2(listitems));
		// The empty view shows only when no section had any rows.
		findViewById(R.id.emptycontainer).setVisibility(listitems.size() == 0 ? View.VISIBLE : View.GONE);
	}

	/** Adds a header and a row per item; type null takes each item's own "type". */
	private void section(int header, String type, List<TCObject> items, String sub) {
		// A section with no items gets no header.
		if (items.size() > 0)
			listitems.add(getString(header));
		for (TCObject tco : items) {
			TCListObject2 tlo = new TCListObject2();
			tlo.celLayout = R.layout.cell_tcobject;
			tlo.id = (type == null ? tco.get("type") : type) + ";" + tco.get("id");
			// A row without a name shows its id. A row without the sub column shows its booth.
			tlo.setField(R.id.text, tco.get("name", tco.get("id")));
			tlo.setField(R.id.sub1, tco.get(sub, tco.get("booth")));
			tlo.setField(R.id.sub2, null);
			tlo.arrow = true;
			listitems.add(tlo);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = listitems.get(position);
		if (o.getClass() != TCListObject2.class)
			return;
		// Element 0 is the favorites column or the bag item's table; element 1 is the id.
		String[] item = ((TCListObject2) o).id.split(";");
		Intent intent = null;
		if (item[0].equals("sessionid"))
			intent = new Intent(this, SessionDetail.class).putExtra("title", getString(R.string.programdetail));
		else if (item[0].equals("exhibitorid") || item[0].equals("exhibitors"))
			intent = new Intent(this, ExhibitorDetail.class).putExtra("title", getString(R.string.exhibitordetail));
		else if (item[0].equals("attendees"))
			intent = new Intent(this, AttendeeDetail.class);
		else if (item[0].equals("eventid"))
			intent = new Intent(this, InfoEvent.class).putExtra("title", "INFO").putExtra("eventid", item[1]);
		// Rows of any other type open nothing.
		if (intent != null)
			startActivity(intent.putExtra("id", item[1]));
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getString(R.string.favorites));
		menu.add(0, 0, 0, R.string.delete);
	}

	@Override
	public boolean onContextItemSelected(MenuItem menuitem) {
		// The position indexes listitems, headers included, because the adapter holds that same
		// list.
		Object o = listitems.get(((AdapterView.AdapterContextMenuInfo) menuitem.getMenuInfo()).position);
		if (o.getClass() == TCListObject2.class) {
			String[] item = ((TCListObject2) o).id.split(";");
			// Only the favorites columns end in "id". Bag tables such as "attendees" or
			// "exhibitors" do not.
			if (item[0].endsWith("id")) {
				DB.remove("favorites", item[0], item[1]);
			} else {
				// The row stays, marked, so that the sync tells the server of the removal.
				List<TCObject> rows = DB.getListFromDb("personal", "type == 'confbag' AND tableid", item[1]);
				// The rows are read before they are removed so that they can be written back with
				// the marks changed.
				DB.remove("personal", "type == 'confbag' AND tableid", item[1]);
				for (TCObject row : rows) {
					ContentValues cv = new ContentValues();
					for (Map.Entry<String, String> e : row.vars.entrySet())
						cv.put(e.getKey(), e.getValue());
					cv.put("deleted", "1");
					cv.put("synced", "0");
					DB.write("personal", cv);
				}
				Internet.synchConferencebag(null);
			}
		}
		// Rebuilds the list. A marked bag row no longer shows because the query keeps only rows
		// with deleted 0.
		onResume();
		return true;
	}
}
