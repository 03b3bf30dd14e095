/*
 * Lists the notes grouped by exhibitor and by image, each row showing a note count. The list is
 * rebuilt in every onResume, so notes added or deleted elsewhere show up on return. It holds
 * String section headers mixed with TCListObject rows. Each row's id encodes its type and key. A
 * tap decodes that id and opens NotesOf for that exhibitor or image.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class Notes extends TCListActivity {
	List<Object> listitems;

	public void onCreate(Bundle savedInstanceState) {
		if (App.typeid.equals("4"))
			setContentView(R.layout.bus_listview);
		else
			setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();

		// Rows are grouped by exhibitor name, and c is the number of notes per group.
		List<TCObject> list = DB
				.getQueryFromDb("SELECT notes.text, exhibitors.name, exhibitors.booth, exhibitors.id, exhibitors.imageurl, count(exhibitors.name) AS c FROM notes JOIN exhibitors ON exhibitors.id == notes.exhibitorid GROUP BY exhibitors.name");
		// Image rows are grouped by image id, and c counts the notes per image.
		List<TCObject> list2 = DB
				.getQueryFromDb("SELECT notes.text, image.url, image.description, image.id, count(image.id) AS c FROM notes JOIN image ON image.id == notes.imageid GROUP BY image.id");

		listitems = new ArrayList<Object>();

		// A header string is added only when its section has rows; the click handler ignores these
		// strings.
		if (list.size() > 0)
			listitems.add("GALLERIES");

		for (TCObject tco : list) {
			String notes = " " + getResources().getString(R.string.notes);
			// A count of "1" uses the singular string ("1 note"); any other count uses the plural
			// ("3 notes").
			if (tco.get("c").equals("1"))
				notes = " " + getResources().getString(R.string.note);

			// The prefixed id, such as "exhibitor:42", lets onListItemClick tell exhibitor rows
			// from image rows.
			listitems.add(new TCListObject("exhibitor:" + tco.get("id"), tco
					.get("name"), tco.get("c") + notes, null, tco.get("imageurl")));
		}

		if (list2.size() > 0)
			listitems.add("ARTWORKS");

		for (TCObject tco : list2) {
			String notes = " " + getResources().getString(R.string.notes);
			if (tco.get("c").equals("1"))
				notes = " " + getResources().getString(R.string.note);

			listitems.add(new TCListObject("image:" + tco.get("id"), tco
					.get("description"), tco.get("c") + notes, null, tco
					.get("url")));
		}

		// The adapter is set also when the list is empty, so no earlier adapter remains after every
		// note is removed.
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));
		if (listitems.size() > 0) {
			UI.hide(R.id.emptycontainer);
		} else {
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getResources().getString(R.string.nonote));
			Drawable draw = getResources().getDrawable(R.drawable.no_notes);
			// setCompoundDrawables uses the drawable's bounds as given, so they are set here to
			// 124 by 124 pixels.
			draw.setBounds(0, 0, 124, 124);
			((TextView) findViewById(R.id.empty)).setCompoundDrawables(null,
					draw, null, null);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent i = new Intent(Notes.this, NotesOf.class);
		i.putExtra("title", getString(R.string.notes));

		Object o = listitems.get(position);
		if (o.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) o;
			try {
				// "image:17" splits into type "image" and key "17". If splitting fails, the
				// exception is swallowed and nothing is opened.
				String type = tlo.getId().split(":")[0];
				String iid = tlo.getId().split(":")[1];
				if (type.equals("exhibitor")) {
					i.putExtra("exhibitorid", iid);
				}
				if (type.equals("image")) {
					i.putExtra("imageid", iid);
				}

				startActivity(i);
			} catch (Exception e) {
			}
		}
	}
}
