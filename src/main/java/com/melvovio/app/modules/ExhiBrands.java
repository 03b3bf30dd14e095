/*
 * Lists the exhibitor brands whose eventid is App.curEventId and, on a tap, opens ExhibitorList
 * with the title "PRODUCT" and the tapped brand's id as "brandid".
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

public class ExhiBrands extends TCListActivity {

	List<TCListObject> listitems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		List<TCObject> l = DB.getListFromDb("exhibitorbrands", "eventid", App.curEventId, "name");

		listitems = new ArrayList<TCListObject>();
		for(TCObject tco:l)
			listitems.add(new TCListObject(tco, "id", "name", null, null, null));

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Position indexes listitems directly; this matches the adapter because this list is never
		// filtered.
		Object o = listitems.get(position);

		// Every row built in onCreate is a plain TCListObject, so this check passes for each of
		// them.
		if(o.getClass() == TCListObject.class){
			Intent intent = new Intent(this, ExhibitorList.class);
			Bundle b = new Bundle();
			TCListObject tco = (TCListObject)o;

			b.putString("title", "PRODUCT");
			// Concatenating with "" turns the id into the string form ExhibitorList reads from its
			// extras.
			b.putString("brandid", ""+tco.getId());
			
			intent.putExtras(b);

			startActivity(intent);
		}
	}
}
