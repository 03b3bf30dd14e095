/*
 * Lists the session groups of the current event (App.curEventId) and opens SessionGroupList with
 * the chosen group's id when one is tapped. Rows are loaded once in onCreate and turned into
 * TCListObjects for the adapter. The click handler then asks the adapter for the item at the
 * tapped position to get its id.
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

public class SessionGroupsList extends TCListActivity {
	List<TCObject> items;
	List<TCListObject> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		items = DB.getListFromDb("sessiongroups", "eventid", App.curEventId);
		listitems = new ArrayList<TCListObject>();

		for (TCObject tco : items) {
			// Name and speaker are joined with a space into one display field, and the fourth
			// field is left empty.
			listitems.add(new TCListObject(tco.get("id"), tco.get("name") + " " + tco.get("speaker"), tco.get("location"), "", tco.get("imageurl")));
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, SessionGroupList.class);

		Bundle b = new Bundle();
		TCListObject o = (TCListObject) getListAdapter().getItem(position);
		b.putString("id", "" + o.getId());
		intent.putExtras(b);

		startActivity(intent);
	}
}
