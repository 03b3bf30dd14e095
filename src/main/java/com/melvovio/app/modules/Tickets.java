/*
 * Lists the schedule rows of the current event as ticket entries and passes the tapped row's id to
 * Actions.openWebview.
 */
package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class Tickets extends TCListActivity {
	private List<TCListObject> items;

	@Override
	public void onCreate(Bundle savedInstanceState) {
 		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		UI.setTitle("BUY TICKETS");

		List<TCObject> list = DB.getListFromDb("schedules", "eventid", App.curEventId);

		items = new ArrayList<TCListObject>();

		for(TCObject o:list){
			// Each row shows the caption, the date formatted with the same value as both start and
			// end, and characters 11 to 15 of the date string; a date shorter than 16 characters
			// throws here.
			items.add(new TCListObject(o.get("caption"), Converter.datesToString(o.get("date"), o.get("date")), o.get("date").substring(11, 16),"",null));
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(items, 0));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions line up with items because the adapter was built from that same list.
		Actions.openWebview(items.get(position).getId());
	}
}
