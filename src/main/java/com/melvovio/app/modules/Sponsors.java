/*
 * Lists the sponsors of the event in the "eventid" extra, or else of App.curEventId, grouped by
 * sponsor group. The code builds one flat list. Each group that has sponsors adds its name as a
 * String header, followed by one TCListObject per sponsor. The adapter and the click handler read
 * this same list, so a click position maps straight to its entry.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The sponsors of the event (the eventid extra, else the current event) under their sponsor
 * groups; a tap opens the sponsor.
 */
public class Sponsors extends TCListActivity {

	List<Object> listitems = new ArrayList<Object>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		String eventid = getIntent().hasExtra("eventid") ? getIntent().getStringExtra("eventid") : App.curEventId;
		// Every column is TEXT, so "+0" makes the sort numeric: "10" comes after "9", not before
		// "2".
		for (TCObject group : DB.getListFromDb("sponsorgroups", "eventid", eventid, "order_value +0 ASC")) {
			List<TCObject> sponsors = DB.getListFromDb("sponsors", "sponsorgroupid", group.get("id"));
			// Groups without sponsors are skipped, so no header stands alone.
			if (sponsors.size() == 0)
				continue;
			listitems.add(group.get("name"));
			for (TCObject s : sponsors)
				listitems.add(new TCListObject(s.get("id"), s.get("name"), null, null, s.get("image", "")));
		}
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// group names are plain Strings in the same list
		Object o = listitems.get(position);
		// Only exact TCListObject entries open a detail screen; a tap on a header does nothing.
		if (o.getClass() == TCListObject.class) {
			Intent i = new Intent(this, SponsorDetail.class);
			i.putExtra("id", ((TCListObject) o).getId());
			startActivity(i);
		}
	}
}
