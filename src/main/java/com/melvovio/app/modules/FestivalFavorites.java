/*
 * Rebuilds the list in every onResume, so stars changed in the detail screen show on return. For
 * each session group of the current event, it joins favorites to sessions on the session id. It
 * then lists that group's starred sessions by start time, each row keeping the session id for the
 * tap.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The artists starred in ArtistDetail (favorites.sessionid), by day as FavoritesOLD lists them. A
 * tap opens the artist with the "fav" extra, which keeps its star hidden.
 */
public class FestivalFavorites extends TCListActivity {
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		getListView().setBackgroundColor(LO.backgroundColor);
		((TextView) findViewById(R.id.empty)).setText(getString(R.string.nofavorites));
	}

	@Override
	public void onResume() {
		super.onResume();

		// The "+0" makes order_value sort as a number rather than as text, so 10 comes after 9.
		List<TCObject> groups = DB.getListFromDb("sessiongroups", "eventid", App.curEventId, "order_value +0");
		listitems = new ArrayList<Object>();
		for (TCObject group : groups) {
			List<TCObject> list = DB.getListFromDb("favorites JOIN sessions ON sessions.id == favorites.sessionid",
					"sessions.sessiongroupid", group.get("id"), "sessions.starttime");
			// Day headers only when the festival has more than one day.
			if (list.size() > 0 && groups.size() > 1)
				listitems.add(group.get("name"));
			for (TCObject tco : list) {
				TCListObject2 tlo = new TCListObject2();
				tlo.celLayout = R.layout.cell_festlistview;
				tlo.id = tco.get("id");
				tlo.setField(R.id.text, tco.get("name"));
				// Times stored with an 'h' separator show with a colon, e.g. 20h30 becomes 20:30;
				// a missing time or location becomes an empty string.
				tlo.setField(R.id.sub1, tco.get("starttime", "").replace('h', ':') + " - " + tco.get("endtime", "").replace('h', ':') + "   " + tco.get("location", ""));
				tlo.img = tco.get("imagethumb", null);
				tlo.defaultDrawable = LO.ph;
				tlo.arrow = true;
				listitems.add(tlo);
			}
		}
		setListAdapter(new TCListObject2.TCListObjectAdapter2(listitems));
		// The empty message shows only when no group yielded any favourite.
		findViewById(R.id.emptycontainer).setVisibility(listitems.size() == 0 ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = listitems.get(position);
		// Day headers are plain Strings and are ignored here.
		if (o.getClass() == TCListObject2.class) {
			Intent intent = new Intent(this, ArtistDetail.class);
			intent.putExtra("id", ((TCListObject2) o).id);
			intent.putExtra("title", getString(R.string.detail));
			intent.putExtra("fav", true);
			startActivity(intent);
		}
	}
}
