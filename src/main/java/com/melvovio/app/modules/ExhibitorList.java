/*
 * Builds a list of exhibitors, picked by a category id, a brand id or else an event, which the
 * user can filter by name and open one at a time. onCreate reads raw rows into items, in display
 * order, with String headers mixed in: a premium header followed by its rows, then a letter header
 * before each new first letter. It then maps items to listitems, made of TCListObject rows and the
 * same header strings, and hands that to the adapter. The text watcher rebuilds listitems from
 * items on each change, so items must keep the layout onCreate gave it. onListItemClick reads
 * listitems, which always matches the adapter last set.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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

public class ExhibitorList extends TCListActivity {
	/**
	 * The rows this screen shows, which its clicks index.
	 */
	List<Object> listitems;
	/**
	 * items holds the TCObject rows and String headers read in onCreate; list is set to listitems
	 * when onCreate ends, and the filter only checks whether it is null.
	 */
	List<Object> items, list;
	/**
	 * True while the search bar is shown; search() flips it each call.
	 */
	private boolean searchVisi = false;
	private EditText filterText = null;
	/**
	 * The number of premium rows of this screen, set by onCreate for an event list and read by
	 * the filter.
	 */
	public int countpremium = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set first so that the findViewById calls below find the search views.
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		TCAnalytics.log(this, "/App/"+App.id+"/exhibitors/list", "1");
		findViewById(R.id.search_cat).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(ExhibitorList.this,GroupListNEW.class);
				// The category screen receives, as parentid, the id of the groups row named
				// exhibitorcategories.
				i.putExtra("parentid", DB.getObject("groups", "name", "exhibitorcategories").get("id"));
				i.putExtra("title", getString(R.string.categorieen));
				startActivity(i);
			}
		});

		UI.show(R.id.searchbtn);
		Drawable spyglass = getResources().getDrawable(R.drawable.search_small);
		// MULTIPLY multiplies each pixel's channels by the color's, tinting the icon, which is
		// then sized to 30 by 30.
		spyglass.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		spyglass.setBounds(0, 0, 30, 30);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(spyglass);

		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		// Focus drives the keyboard: losing focus hides it and gaining focus asks it to show, and
		// search() moves the focus with requestFocus and clearFocus.
		filterText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if (!hasFocus) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}else{
					InputMethodManager keyboard = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					keyboard.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
				}
			}
		});

		UI.setTitle(DB.getObject("launchers", "moduletypeid", "2").get("title","img"));

		// b is used with no null check, so the starting intent must carry extras.
		Bundle b = getIntent().getExtras();

		items = new ArrayList<Object>();

		if(b.containsKey("categorieid")){
			// Joins exhibitors to the category through exhicats, with the id escaped as an SQL
			// string literal; grouping by name keeps one row per name, sorted by name ignoring
			// case.
			items.addAll(DB.getQueryFromDb(
					"SELECT exhibitors.* FROM exhibitors "+
							"JOIN exhicats ON exhibitors.id == exhicats.exhibitorid "+
					"WHERE exhicats.categoryid == "+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("categorieid")))+" "+
					"GROUP BY exhibitors.name "+
					"ORDER BY exhibitors.name COLLATE NOCASE"));
		}else if(b.containsKey("brandid")){
			items.addAll(DB.getQueryFromDb(
					"SELECT exhibitors.* FROM exhibitors "+
							"JOIN exhibrands ON exhibitors.id == exhibrands.exhibitorid "+
					"WHERE exhibrands.brandid == "+DatabaseUtils.sqlEscapeString(String.valueOf(b.getString("brandid")))+" "+
					"GROUP BY exhibitors.name "+
					"ORDER BY exhibitors.name COLLATE NOCASE"));
		}else{
			// Defaults to App.curEventId unless the intent carries an eventid extra.
			String eventid = App.curEventId;
			if(getIntent().hasExtra("eventid")) eventid = getIntent().getStringExtra("eventid");
			//Premium

			items.add(getString(R.string.premium));
			items.addAll(DB.getQueryFromDb(
					"SELECT * FROM premium INNER JOIN exhibitors ON exhibitors.id == premium.tableId "+
							"WHERE premium.tablename == 'exhibitor' AND premium.eventid == "+DatabaseUtils.sqlEscapeString(String.valueOf(eventid))+" "+
							"ORDER BY exhibitors.name COLLATE NOCASE"
					));
			// Counts the rows after the header; a header plus 3 premium rows gives size 4 and
			// countpremium 3, while a lone header gives 0 and is removed.
			countpremium = items.size()-1;
			if(countpremium == 0) items.clear();
			List<TCObject> exhibitors = DB.getListFromDb("exhibitors", "eventid", eventid, "exhibitors.name COLLATE NOCASE");
			// Starting at a space makes the first name get a header; names Acme, Apex, Bolt give
			// A, Acme, Apex, B, Bolt. Each name must be non-empty, since charAt(0) is read.
			Character letter = ' ';
			for(TCObject exhibitor : exhibitors){
				if(exhibitor.get("name").charAt(0) != letter){
					letter = exhibitor.get("name").charAt(0);
					items.add(letter.toString());
				}
				items.add(exhibitor);
			}
		}

		listitems = new ArrayList<Object>();

		// If any row has an imageurl, every row passes its own imageurl below; otherwise all rows
		// pass an empty string.
		boolean img = false;
		for(Object o : items)
		{
			if(o.getClass() == TCObject.class)
			{
				TCObject to = (TCObject)o;
				if(to.has("imageurl")) img = true;
			}
		}

			for(Object o : items)
			{
				if(o.getClass() == TCObject.class)
				{
					TCObject tco = (TCObject)o;

					// The location string is joined directly to the booth, which is empty when
					// missing.
					String booth = getString(R.string.location)+tco.get("booth", "");
					boolean premium = false;
					String extraline = null;

					// A premium row found by tableId that has ispremium marks this row premium and
					// supplies its extraline.
					TCObject ifpremium = DB.getObject("premium","tableId", tco.get("id"));
					if(ifpremium.has("ispremium")){
						premium = true;
						extraline = ifpremium.get("extraline");
					}
					if(tco.has("name"))
					{
						TCListObject temp;
						if(img) temp = new TCListObject(tco.get("id"), tco.get("name"), booth, extraline, tco.get("imageurl", ""), R.drawable.l_def_exhibitors, true);
						else temp = new TCListObject(tco.get("id"), tco.get("name"), booth, extraline, "", R.drawable.l_def_exhibitors, true);
						temp.ispremium = premium;
						listitems.add(temp);
					}
				}
				// Header strings pass through unchanged, keeping their places between rows.
				if(o.getClass() == String.class) listitems.add(o);
			}
		list = listitems;
		setListAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.l_def_exhibitors, countpremium));
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void onTextChanged(CharSequence textc, int start, int before, int count) {
			// Each change matches names by lowercase substring; empty text is contained in every
			// name, so clearing the box brings back every row that has a name.
			if(textc != null && items != null)
			{
				listitems = new ArrayList<Object>();
				// Index 0 of items is the premium header, so the premium rows are 1..countpremium.
				if(countpremium > 0){
					List<Object> premium = new ArrayList<Object>();
					for(int i=1;i<=countpremium;i++){
						Object o = items.get(i);
						if(o.getClass() == TCObject.class)
						{
							TCObject s = (TCObject)items.get(i);
							if(s.vars.containsKey("name") && s.get("name").toLowerCase().contains(textc.toString().toLowerCase()))
							{
								String booth = null;
								// Here a space separates location and booth unless the location
								// string is empty, and booth stays null when missing.
								if(s.get("booth") != null) booth = getString(R.string.location)+(getString(R.string.location).length() == 0 ? "" : " ")+s.get("booth");
								premium.add(new TCListObject(s.get("id"),s.get("name"),booth,s.get("extraline"),s.get("imageurl"),true));
							}
						}
					}
					// The premium header is added only if at least one premium row matched.
					if(premium.size() > 0) listitems.add(getString(R.string.premium));
					listitems.addAll(premium);
				}
				List<TCListObject> toAdd = new ArrayList<TCListObject>();
				// Starting at countpremium+1 skips the header and premium rows; with no premium
				// block it starts at 0.
				for(int i=countpremium > 0 ? countpremium+1 : 0;i<items.size();i++){
					Object o = items.get(i);
					if(o.getClass() == TCObject.class)
					{
						TCObject s = (TCObject)items.get(i);
						if(s.vars.containsKey("name") && s.get("name").toLowerCase().contains(textc.toString().toLowerCase()))
						{
							String booth = null;
							boolean ispremium = false;
							String extraline = null;
							
							TCObject ifpremium = DB.getObject("premium","tableId", s.get("id"));
							if(ifpremium.has("ispremium")){
								ispremium = true;
								extraline = ifpremium.get("extraline");
							}
							if(s.get("booth") != null) booth = getString(R.string.location)+(getString(R.string.location).length() == 0 ? "" : " ")+s.get("booth");
							toAdd.add(new TCListObject(s.get("id"),s.get("name"),booth,extraline,s.get("imageurl"),ispremium));
						}
					}
				}
				// Matches are regrouped under letter headers the same way onCreate does.
				Character letter = ' ';
				for(TCListObject exhibitor : toAdd){
					if(exhibitor.getText().charAt(0) != letter){
						letter = exhibitor.getText().charAt(0);
						listitems.add(letter.toString());
					}
					listitems.add(exhibitor);
				}
				
				if(list == null) {
					for(Object o : items)
					{
						if(o.getClass() == TCObject.class)
						{
							TCObject to = (TCObject)o;
							listitems.add(new TCListObject(to, "id", "name", "booth", "","imageurl"));
						}
					}
				}
				setListAdapter(new TCListObject.TCListObjectAdapter(listitems, 0, countpremium));
			}
		}
	};

	/**
	 * Hiding the bar clears the text, which fires the watcher to rebuild the list, and clears
	 * focus so the keyboard hides; showing it requests focus.
	 */
	public void search(View v){
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);
		UI.show(R.id.search_cat);

		if(searchVisi){
			tv.setText("");
			tv.clearFocus();
			search.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			tv.requestFocus();
			search.setVisibility(View.VISIBLE);
			searchVisi = true;
		}

		// The bar background uses the drawable when it is set, else the color.
		if(LO.dNavbg!=null) findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		try{
			// position indexes listitems, which holds the rows of the adapter last set; String
			// headers open nothing, and any exception, such as an index out of range, is
			// swallowed.
			Object o = listitems.get(position);
			if(o.getClass() == TCListObject.class)
			{
				TCListObject tlo = (TCListObject)listitems.get(position);
				Intent intent = new Intent(this, ExhibitorDetail.class);
				Bundle b = new Bundle();
				// The detail screen gets the categories title and the exhibitor id.
				b.putString("title", getString(R.string.categorieen));
				b.putString("id", tlo.getId());
				intent.putExtras(b);
				startActivity(intent);
			}
		}catch(Exception ex)
		{
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The watcher is removed when the screen is destroyed.
		filterText.removeTextChangedListener(filterTextWatcher);
		list = listitems;
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event){
		// The search key is handled here; any other key is reported as super handles it.
		if(keycode == KeyEvent.KEYCODE_SEARCH)	search(null);
		else return super.onKeyDown(keycode, event);
		// The search key counts as handled once search() has toggled the bar.
		return true;
	}
}
