/*
 * Shows the notes attached to one exhibitor or one image, named by the "exhibitorid" or "imageid"
 * extra. The list is reloaded in onResume. The add button opens AddNote with the key column and
 * value. A tap opens AddNote with the note's id for editing. A long press offers delete, which
 * removes the note and reloads the list.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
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

public class NotesOf extends TCListActivity {
	List<TCListObject> listitems;

	public void onCreate(Bundle savedInstanceState) {
		if (App.typeid.equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);

		super.onCreate(savedInstanceState);

		// Registering lets a long press on a row open the context menu built in
		// onCreateContextMenu.
		registerForContextMenu(getListView());
	}

	public void onResume() {
		super.onResume();

		UI.show(R.id.addnote);
		
		List<TCObject> list = new ArrayList<TCObject>();

		// sqlEscapeString quotes the value as an SQL string literal. If both extras are present,
		// the image query replaces the exhibitor one; if neither is present, the list stays empty.
		if (getIntent().hasExtra("exhibitorid"))
			list = DB.getQueryFromDb("SELECT * FROM notes WHERE exhibitorid == "
					+ DatabaseUtils.sqlEscapeString(getIntent().getStringExtra("exhibitorid")));
		if (getIntent().hasExtra("imageid"))
			list = DB.getQueryFromDb("SELECT * FROM notes WHERE imageid == "
					+ DatabaseUtils.sqlEscapeString(getIntent().getStringExtra("imageid")));

		listitems = new ArrayList<TCListObject>();

		for (TCObject tco : list) {
			listitems.add(new TCListObject(tco, "id", "text", null, null, null));
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));

	}

	public void addnote(View v) {
		Intent i = new Intent(this, AddNote.class);
		// "table" carries the note column to fill, and "value" carries its key. If both extras are
		// present, the imageid values overwrite the exhibitor ones.
		if (getIntent().hasExtra("exhibitorid")) {
			i.putExtra("table", "exhibitorid");
			i.putExtra("title", getString(R.string.addnote));
			i.putExtra("value", getIntent().getStringExtra("exhibitorid"));
		}
		if (getIntent().hasExtra("imageid")) {
			i.putExtra("table", "imageid");
			i.putExtra("title", getString(R.string.addnote));
			i.putExtra("value", getIntent().getStringExtra("imageid"));
		}
		startActivity(i);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(NotesOf.this, AddNote.class);
		i.putExtra("title", getString(R.string.editnote));
		// The list has no header rows, so the position indexes listitems directly.
		i.putExtra("id", listitems.get(position).getId());
		startActivity(i);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu header uses the title of the launchers row whose moduletypeid is "35".
		TCObject tco = DB.getObject("launchers", "moduletypeid", "35");

		menu.setHeaderTitle(tco.get("title"));
		menu.add(0, 0, 0, R.string.delete);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();

		// the only context menu entry is "delete"
		String id = listitems.get(info.position).getId();

		// onResume is called directly after the delete, so the query and adapter are rebuilt
		// without leaving the screen.
		DB.remove("notes", "id", id);
		onResume();

		return true;
	}
}
