/*
 * Lists the sessions of one session group, whose id arrives as the "id" extra, and opens
 * ArtistDetail for a tapped row. Each sessions row is wrapped in a TCListObject built from its id,
 * name, speaker, location and imageurl columns. The adapter later returns those wrappers by click
 * position to recover the id.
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

import java.util.ArrayList;
import java.util.List;

public class SessionGroupList extends TCListActivity {
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		listitems = new ArrayList<Object>();

		// The launching intent must carry extras holding "id"; SessionGroupsList supplies them
		// when a group is tapped.
		String id = getIntent().getExtras().getString("id");

		for (TCObject tco : DB.getListFromDb("sessions", "sessiongroupid", id)) {
			listitems.add(new TCListObject(tco, "id", "name", "speaker",
					"location", "imageurl"));
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, ArtistDetail.class);

		Bundle b = new Bundle();
		TCListObject o = (TCListObject) getListAdapter().getItem(position);
		b.putString("id", "" + o.getId());
		intent.putExtras(b);

		startActivity(intent);
	}
}
