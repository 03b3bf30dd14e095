/*
 * Lists the distinct tags of the events whose parentid is the "eventid" extra, with an "ALL" row
 * first, and filters the rows live as the user types in a toggled search box. Tapping a row opens
 * EventList with the event id, a title and the row's tag.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class EventTagsList extends TCListActivity {

	/**
	 * Holds every row unfiltered; the text watcher always filters from this list, not from the
	 * adapter.
	 */
	List<Object> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);

		final EditText t = (EditText) findViewById(R.id.search_box);
		t.addTextChangedListener(filterTextWatcher);
		// Gaining focus shows the soft keyboard and losing it hides it, so requestFocus and
		// clearFocus in search also drive the keyboard.
		t.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken() ,0);
				}else{
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		String eventid = getIntent().getStringExtra("eventid");
		// Parsing as a long lets only a number reach the SQL, e.g. " 42 " becomes "42"; a
		// non-numeric id throws NumberFormatException, and with no id "parentid == NULL" matches
		// no rows, leaving only ALL.
		String parentid = eventid == null ? "NULL" : String.valueOf(Long.parseLong(eventid.trim()));
		// Tags are grouped ignoring case, so "Music" and "music" give one row.
		List<TCObject> list = DB.getQueryFromDb("SELECT * FROM tags LEFT JOIN events ON events.id == tags.eventid WHERE parentid == "+parentid+" GROUP BY tags.tag COLLATE NOCASE");
		listitems = new ArrayList<Object>();

		// The ALL row has id "all", which is passed on as the tag.
		listitems.add(new TCListObject("all", "ALL", null, null, null));

		for(TCObject tco:list)
			listitems.add(new TCListObject(tco.get("tag"), tco.get("tag"), null, null, null));
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0));

	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The row is read from the list's adapter, which holds the filtered rows after a search.
		Object o = l.getAdapter().getItem(position);

		if(o.getClass() == TCListObject.class){
			TCListObject tlo = (TCListObject)o;

			Intent i = new Intent(this, EventList.class);

			i.putExtra("eventid", getIntent().getStringExtra("eventid"));
			// Any row whose text is "all" in any case, not just the ALL row, keeps the incoming
			// title.
			if(tlo.getText().equalsIgnoreCase("all")){
				i.putExtra("title", getIntent().getExtras().getString("title"));
			}else{
				i.putExtra("title", tlo.getText());
			}
			i.putExtra("tag", tlo.getId());

			startActivity(i);
		}
	}

	/**
	 * True while the search bar is open; search(View) toggles it.
	 */
	private boolean searchVisi = false;
	public void search(View v){
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);

		if(searchVisi){
			// close active search
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			UI.show(R.id.relsearch);
			searchVisi = false;
		}else{
			// open search
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			UI.hide(R.id.search_cat);
			UI.hide(R.id.relsearch);
			searchVisi = true;
		}

		//Search background color ...
		if(LO.dNavbg != null){
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		}else{
			findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
		}
	}


	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence str, int start, int before, int count) {
			if(str != null && listitems != null){

				List<TCListObject> newitems = new ArrayList<TCListObject>();
				
				for(int i=0;i<listitems.size();i++){
					TCListObject o = (TCListObject) listitems.get(i);

					String compare = o.getText().toLowerCase();
					String value = str.toString().toLowerCase();

					if(compare.contains(value))
						newitems.add(o);
				}

				// Filtered lists use the l_def_tag icon, while the first list was built with 0.
				setListAdapter(new TCListObject.TCListObjectAdapter(newitems, R.drawable.l_def_tag));
			}
		}

	};
}
