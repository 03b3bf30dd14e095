/*
 * Lists exhibitor categories and opens ExhibitorList for the tapped one. With an "id" extra, only
 * categories joined to that exhibitor through exhicats are shown; without one, every category of
 * the current event is shown, ordered by name. onCreate fills listitems, and onListItemClick reads
 * the same list by position.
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
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class ExhiCatsByExhi extends TCListActivity{
	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		Bundle bb = getIntent().getExtras();

		UI.setTitle(this.getString(R.string.categorieen));

		if (bb.containsKey("id")) {
			String id = bb.getString("id");
			// Single quotes in the id are doubled so it stays inside the SQL literal, e.g. a'b
			// becomes 'a''b'; a null id becomes ''.
			List<TCObject> l = DB
					.getQueryFromDb("SELECT exhibitorcategories.* FROM exhibitorcategories LEFT JOIN exhicats ON categoryid == exhibitorcategories.id WHERE exhicats.exhibitorid == '"
							+ (id == null ? "" : id.replace("'", "''")) + "'");
			listitems = new ArrayList<TCListObject>();
			for (TCObject tco : l)
				listitems.add(new TCListObject(tco, "id", "name", null,
						null, null));

			// The filtered list passes -1 where the full list passes R.drawable.icon.
			setListAdapter(new TCListObject.TCListObjectAdapter(listitems, -1));
		} else {
			List<TCObject> l = DB.getListFromDb(
					"exhibitorcategories", "eventid", App.curEventId,
					"name");
			listitems = new ArrayList<TCListObject>();
			for (TCObject tco : l)
				listitems.add(new TCListObject(tco, "id", "name", null,
						null, null));
			setListAdapter(new TCListObject.TCListObjectAdapter(listitems,
					R.drawable.icon));
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The position indexes listitems directly because the adapter was built from this same
		// list in the same order.
		Object o = listitems.get(position);
		// The exact class is compared, so a subclass of TCListObject would not open anything.
		if (o.getClass() == TCListObject.class) {
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tco = (TCListObject) o;
			b.putString("categorieid", "" + tco.getId());
			intent.putExtras(b);
			startActivity(intent);
		}
	}
}
