/*
 * Lists the current event's attendees as "first last" rows with the company as subtitle. A tap
 * opens AttendeeDetail with the row's id. A text watcher on the search box narrows the list to
 * rows whose text contains the typed string, ignoring case. The filter context menu rebuilds the
 * shared listitems alphabetically, or grouped by company or country with plain String headers
 * between groups. The search filter always reads whatever listitems currently holds.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class AttendeeList extends TCListActivity {
	/**
	 * Holds TCListObject rows mixed with String group headers. Code that reads it checks the class
	 * before casting.
	 */
	List<Object> listitems;

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		TCAnalytics.log(this, "/App/"+App.id+"/attendees/list", "1");
		
		UI.show(R.id.searchbtn);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		
		UI.show(R.id.filterbtn);
		((ImageView)findViewById(R.id.filterbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.filter, LO.navigationColor));
		EditText et = (EditText)findViewById(R.id.search_box);
		et.addTextChangedListener(filter);

		// The initial order uses order_value first, then first name.
		List<TCObject> items = DB.getListFromDb("attendees", "eventid", App.curEventId, "order_value, attendees.firstname");
		listitems = new ArrayList<Object>();
		for (TCObject tco : items) {
			listitems.add(new TCListObject(tco.get("id"), tco.get("firstname") + " " + tco.get("name"), tco.get("company",null), null, null));
		}
		
		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Object o = l.getAdapter().getItem(position);

		// Header strings are ignored on tap, so only attendee rows open the detail screen.
		if(o.getClass() == TCListObject.class){
			Intent i = new Intent(AttendeeList.this, AttendeeDetail.class);
			i.putExtra("id", ((TCListObject) o).getId());
			i.putExtra("title", "Detail");
			startActivity(i);
		} 
	}

	private TextWatcher filter = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Matches against the displayed "first last" text. Header strings never pass the class
			// check, so filtered results have no headers. Clearing the box restores listitems with
			// its headers.
			if(s.length() != 0){
				List<TCListObject> newlist = new ArrayList<TCListObject>();
				for(Object o : listitems){
					if(o.getClass() ==TCListObject.class) {
						TCListObject listitem = (TCListObject)o;
						String name = listitem.getText();
						if(name.toLowerCase().contains(s.toString().toLowerCase())){
							newlist.add(listitem);
						}
					}
				}
				setListAdapter(new TCListObject.TCListObjectAdapter(newlist, R.drawable.icon_attendee));
			} else {
				setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee));
			}
		}
		
		public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		
		public void afterTextChanged(Editable s) { }
	};
	
	/**
	 * Toggles the search bar between shown and gone.
	 */
	public void search(View v){
		if(findViewById(R.id.search).getVisibility() == View.GONE) UI.show(R.id.search);
		else UI.hide(R.id.search);
	}
	
	public void filter(View v) {
		// The view is registered before the menu opens, so onCreateContextMenu builds the menu for
		// this button.
		registerForContextMenu(v);
		openContextMenu(v);
	}
	
	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 0 to 2 match the order in which onCreateContextMenu adds its entries.
		int id = item.getItemId();
		
		if(id == 0) {
			// Unlike the initial load, this ignores order_value and sorts by first name only.
			List<TCObject> items = DB.getListFromDb("attendees", "eventid", App.curEventId, "attendees.firstname");
			listitems = new ArrayList<Object>();
			for (TCObject tco : items) {
				listitems.add(new TCListObject(tco.get("id"), tco.get("firstname", "") + " " + tco.get("name", ""), tco.get("company", null), null, null));
			}
			setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee));
		}
		
		if(id == 1) {
			//companies
			
				List<TCObject> items = DB.getListFromDb("attendees", "eventid", App.curEventId, "attendees.company, attendees.firstname");
				listitems = new ArrayList<Object>();
				// A header is added each time the sorted company changes. Rows A and B at Acme,
				// then C at Beta, give "Acme", A, B, "Beta", C. Because prevcomp starts empty,
				// leading rows with no company get no header.
				String prevcomp = "";
				for (TCObject tco : items) {
					if(!tco.get("company", "").equals(prevcomp)){
						prevcomp = tco.get("company","");
						listitems.add(prevcomp);
					}
					listitems.add(new TCListObject(tco.get("id"), tco.get("firstname", "") + " " + tco.get("name", ""), tco.get("company", null), null, null));
				}
				setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee));
		}
		
		if(id == 2){
			//countries
			
				List<TCObject> items = DB.getListFromDb("attendees", "eventid", App.curEventId, "attendees.country, attendees.firstname");
				listitems = new ArrayList<Object>();
				String prevcomp = "";
				for (TCObject tco : items) {
					if(!tco.get("country", "").equals(prevcomp)){
						prevcomp = tco.get("country","");
						listitems.add(prevcomp);
					}
					// The subtitle is null here, so the rows under each country header show no
					// company.
					listitems.add(new TCListObject(tco.get("id"), tco.get("firstname", "") + " " + tco.get("name", ""), null, null, null));
				}
				setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.icon_attendee));
		}
		
		return super.onContextItemSelected(item);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle("Order:");
		// The counter keeps each item id equal to the id checked in onContextItemSelected.
		int order_id = 0;
		menu.add(0, order_id, 0, "Alphabetically");
		order_id++;
		menu.add(0, order_id, 0, "Company");
		order_id++;
		menu.add(0, order_id, 0, "Country");
		order_id++;
		super.onCreateContextMenu(menu, v, menuInfo);
	}
}
