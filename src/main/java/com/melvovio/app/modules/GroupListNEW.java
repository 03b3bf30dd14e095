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

import java.util.ArrayList;
import java.util.List;

/**
 * One level of the groups tree: the groups under "parentid" (the root "0" without it), then the
 * items of that group (groupitems), each opening its own detail screen. With "groupitemsid" (the
 * id of an item) it lists the groups that item belongs to instead.
 */
public class GroupListNEW extends TCListActivity {
	/** The rows behind listitems: groups (itemtable "group") and groupitems rows. */
	List<TCObject> rows = new ArrayList<TCObject>();
	/**
	 * This list is kept index for index with rows, because a click reads rows by list position.
	 */
	List<TCListObject> listitems = new ArrayList<TCListObject>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().hasExtra("groupitemsid")) {
			// In this mode only the groups the item belongs to are listed, one per groupitems row,
			// and no items.
			for (TCObject item : DB.getListFromDb("groupitems", "itemid", getIntent().getStringExtra("groupitemsid")))
				addGroup(DB.getObject("groups", "id", item.get("groupid")));
		} else {
			String parentid = getIntent().getStringExtra("parentid");
			// Without parentid the list starts at the root groups.
			if (parentid == null) parentid = "0";
			for (TCObject group : DB.getListFromDb("groups", "parentid", parentid, "name"))
				addGroup(group);
			for (TCObject item : DB.getListFromDb("groupitems", "groupid", parentid, "name")) {
				rows.add(item);
				listitems.add(new TCListObject(item.get("itemid"), item.get("name"), null, null, null, true));
			}
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));
	}

	private void addGroup(TCObject group) {
		// Marking the row lets a click tell a group from an item. groupitems rows carry their own
		// itemtable.
		group.vars.put("itemtable", "group");
		rows.add(group);
		listitems.add(new TCListObject(group, "id", "name", null, null, "imageurl", true));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		TCObject row = rows.get(position);
		String table = row.get("itemtable");
		Intent i;
		if (table.equals("group")) {
			i = new Intent(this, GroupListNEW.class);
			i.putExtra("parentid", row.get("id"));
		} else {
			if (table.equals("exhibitor"))
				i = new Intent(this, ExhibitorDetail.class);
			else if (table.equals("session"))
				i = new Intent(this, SessionDetail.class);
			else if (table.equals("catalog"))
				i = new Intent(this, CatalogDetail.class);
			else if (table.equals("newsitem"))
				i = new Intent(this, NewsDetail.class);
			else if (table.equals("event"))
				i = new Intent(this, InfoEvent.class).putExtra("eventid", row.get("itemid"));
			else
				return;
			// Detail screens get the id of the item itself, not the id of the groupitems row.
			i.putExtra("id", row.get("itemid"));
		}
		// Every screen opened from here gets the row's name as its title.
		i.putExtra("title", row.get("name"));
		startActivity(i);
	}
}
