/*
 * Lists the exhibitor categories whose eventid is App.curEventId under a localized title and, on a
 * tap, opens ExhibitorList with the tapped category's id as "categorieid".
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

public class ExhiCats extends TCListActivity {

	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		UI.setTitle(getString(R.string.categorieen));

		List<TCObject> l = DB.getListFromDb("exhibitorcategories", "eventid", App.curEventId, "name");

		listitems = new ArrayList<TCListObject>();
		for(TCObject tco:l)
			listitems.add(new TCListObject(tco, "id", "name", null, null, null));

		// The icon argument -1 is passed here, where the brand list passes R.drawable.icon.
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, -1));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes listitems directly, which matches the adapter since no filter replaces
		// it.
		Object o = listitems.get(position);

		if(o.getClass() == TCListObject.class){
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tco = (TCListObject)o;

			// Unlike the brand list, no title extra is put, only the category id as a string.
			b.putString("categorieid", ""+tco.getId());

			intent.putExtras(b);

			startActivity(intent);
		}
	}
}
