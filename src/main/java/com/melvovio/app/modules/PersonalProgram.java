/*
 * Lists the user's saved favorites from the local database: events that the favorites table joins
 * to, grouped under localized header rows for current, permanent, future and past dates, then
 * exhibitors under a "GALLERIES" header. onResume rebuilds the mixed list of header strings and
 * TCListObject rows each time the screen shows, and records where some headers sit so that now,
 * permanent and futur can scroll to them. Tapping an event runs LoadDataTask, which fetches that
 * event over the network into the database and then calls startNextActivity; tapping an exhibitor
 * opens its detail screen. A long press offers a context menu whose one item deletes the favorite
 * and rebuilds the list.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Shows a listview with (all) the favorites, regardless of the module.
 * 
 * Listview includes events and galleries that have been saved to the favorites table before, 
 * with date labels to separate them.
 */
public class PersonalProgram extends TCListActivity {
	/**
	 * List indexes of the section header rows, used by the scroll buttons; each keeps its previous
	 * value, 0 at first, when its section is empty.
	 */
	int posnow = 0, posperm = 0, posfutur = 0, pospast = 0;
	/**
	 * Event to fetch and open; onListItemClick overwrites it before LoadDataTask starts, and the
	 * task reads it on its background thread.
	 */
	String eventid = App.curEventId;

	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		TCObject app = DB.getObject("app", "id", App.id);
		// App type "4" gets the bus layout and a title bar; in both cases the layout is set before
		// super.onCreate runs.
		if (app.get("apptypeid").equals("4")) {
			setContentView(R.layout.bus_listview);
		} else {
			setContentView(R.layout.listview);
		}
		super.onCreate(savedInstanceState);
		if (app.get("apptypeid").equals("4")) {
			UI.setTitle("img");
			String title = getIntent().getStringExtra("title");
			// Capitalizes the first letter and lowercases the rest, so "hello WORLD" becomes
			// "Hello world"; the title extra must be present and non-empty here.
			UI.setText(R.id.name, title.substring(0, 1).toUpperCase() + title.substring(1).toLowerCase());
			TextView n = (TextView) findViewById(R.id.name);
			n.setBackgroundColor(LO.titleBackgroundColor - 570425344);
			n.setTextColor(LO.titleFontColor);
		}
	}

	/**
	 * Mixed list backing the adapter: String entries are section headers and TCListObject entries
	 * are rows; the click and menu handlers index into it by position.
	 */
	List<Object> listitems;

	@Override
	public void onResume() {
		super.onResume();
		listitems = new ArrayList<Object>();

		Date d = new Date();
		// Builds today as zero-padded yyyy-MM-dd, so month 3 and day 5 give "-03-05", which lets
		// plain string comparison in SQL order the dates correctly.
		String dnow = "" + (d.getYear() + 1900) + "-";
		if (d.getMonth() + 1 < 10)
			dnow += "0";
		dnow += "" + (d.getMonth() + 1) + "-";
		if (d.getDate() < 10)
			dnow += "0";
		dnow += "" + d.getDate();

		String where 			= "";
		
		// Events spanning today; "order_value +0" makes SQLite sort that column numerically rather
		// than as text, and where is appended to each event query.
		List<TCObject> now 		= DB.getQueryFromDb(
											"select * from favorites JOIN events ON favorites.eventid == events.id where datefrom <= '" + dnow + "' AND dateto >= '" + dnow + "'" +
											where + " ORDER BY order_value +0 ASC, datefrom ASC, dateto ASC");
		List<TCObject> futur 	= DB.getQueryFromDb(
											"select * from favorites JOIN events ON favorites.eventid == events.id where datefrom > '" + dnow + "'" +
											where + " ORDER BY order_value +0 ASC, datefrom ASC");
		// A datefrom of 1970-01-01 marks permanent events, which the ongoing query collects and
		// this one excludes.
		List<TCObject> past 	= DB.getQueryFromDb(
											"select * from favorites JOIN events ON favorites.eventid == events.id where dateto < '" + dnow + "' AND datefrom != '1970-01-01'" +
											where + " ORDER BY order_value +0 ASC, datefrom ASC, dateto ASC");
		List<TCObject> ongoing 	= DB.getQueryFromDb(
											"select * from favorites JOIN events ON favorites.eventid == events.id where datefrom == '1970-01-01'" +
											where + " ORDER BY order_value +0 ASC");

		List<TCObject> exhibitors = DB.getQueryFromDb(
											"select * from favorites JOIN exhibitors ON favorites.exhibitorid == exhibitors.id");

		if (now.size() > 0) {
			// Each header string is added before its rows and its index recorded for scrolling.
			listitems.add(getString(R.string.eventsnow));
			posnow = listitems.size() - 1;
			for (TCObject tco : now) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				
				// The id is stored as "type;value" so the click and delete handlers can split it
				// back into a column name and a key.
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), "", 
						logo));
			}
		}

		if (ongoing.size() > 0) {
			listitems.add(getString(R.string.permanentevents));
			posperm = listitems.size() - 1;
			for (TCObject tco : ongoing) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), getString(R.string.permanent), "", 
						logo));
			}
		}

		if (futur.size() > 0) {
			listitems.add(getString(R.string.futurevents));
			posfutur = listitems.size() - 1;
			for (TCObject tco : futur) {
				String logo = "";
				if(tco.has("eventlogo"))
					logo = tco.get("eventlogo");
				listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), "", 
						logo));
			}
		}

		boolean showpast = true;
		// A displaytype extra containing "-past" hides the past section.
		if (getIntent().hasExtra("displaytype")) {
			if (getIntent().getStringExtra("displaytype").contains("-past")) {
				showpast = false;
			}
		}

		if (showpast) {
			if (past.size() > 0) {
				listitems.add(getString(R.string.pastevents));
				pospast = listitems.size() - 1;
				for (TCObject tco : past) {
					String logo = "";
					if(tco.has("eventlogo"))
						logo = tco.get("eventlogo");
					listitems.add(new TCListObject("eventid;" + tco.get("id"), tco.get("name"), Converter.datesToString(tco.get("datefrom"), tco.get("dateto")), null, 
							logo));
				}
			}
		}
		
		if (exhibitors.size() > 0) {
			// The exhibitor header gets no recorded position and no scroll method.
			listitems.add("GALLERIES");
			for(TCObject tco : exhibitors){
				listitems.add(new TCListObject("exhibitorid;" + tco.get("id"), tco.get("name"), null, null, 
						tco.get("imageurl", "")));
			}
		}

		setListAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
		// The context menu is registered only when there are items; otherwise the empty container
		// shows a message and an image.
		if (listitems.size() > 0) {
			registerForContextMenu(getListView());
			UI.hide(R.id.emptycontainer);
		} else {
			UI.show(R.id.emptycontainer);
			UI.setText(R.id.empty, getResources().getString(R.string.nopersprog));
			Drawable draw = getResources().getDrawable(R.drawable.no_favs_events);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set
			// first, here to 124 by 124 pixels.
			draw.setBounds(0, 0, 124, 124);
			((TextView) findViewById(R.id.empty)).setCompoundDrawables(null, draw, null, null);
		}
	}

	public void now(View v) {
		this.getListView().setSelection(posnow);
	}

	public void permanent(View v) {
		this.getListView().setSelection(posperm);
	}

	public void futur(View v) {
		this.getListView().setSelection(posfutur);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long arg) {
		Object o = listitems.get(position);
		// Header strings are ignored; only TCListObject rows react to a tap.
		if (o.getClass() == TCListObject.class) {
			TCListObject tlo = (TCListObject) o;
			String type = tlo.getId().split(";")[0];
			String id = tlo.getId().split(";")[1];
			if (type.equals("eventid")) {

				// LoadDataTask downloads this event and startNextActivity opens it.
				eventid = id;
				new LoadDataTask().execute();

			} else if(type.equals("exhibitorid")){
				Intent intent = new Intent(this, ExhibitorDetail.class);
				intent.putExtra("title", getString(R.string.categorieen));
				intent.putExtra("id", id);
				startActivity(intent);
			}
			
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(getResources().getString(R.string.favorites));
		menu.add(0, 0, 0, R.string.deletefave);
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		if (listitems.get(info.position).getClass() == TCListObject.class) {
			TCListObject tco = (TCListObject) listitems.get(info.position);
			String id = tco.getId();

			// Uses the id's prefix, eventid or exhibitorid, as the favorites column and its suffix
			// as the value; onResume then rebuilds the list and the header positions.
			DB.remove("favorites", id.split(";")[0], id.split(";")[1]);
		}
		onResume();
		return true;
	}

	private void startNextActivity() {
		// Events with more than one launcher row open the launcher screen; with one or none, the
		// info screen.
		if (DB.getSize("launchers", "eventid", eventid) > 1) {
			Intent i = new Intent(App.act, TCLauncherEvent.class);
			i.putExtra("eventid", eventid);
			App.act.startActivity(i);
		} else {
			Intent i = new Intent(App.act, InfoEvent.class);
			i.putExtra("title", "INFO");
			i.putExtra("eventid", eventid);
			App.act.startActivity(i);
		}
	}

	/**
	 * Shows a cancelable progress dialog, downloads the event in the background, then opens it.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {
		private ProgressDialog dialog = new ProgressDialog(App.act);

		@Override
		protected void onPreExecute() {
			String name = DB.getObject("app", "id", App.id).get("name");
			String text = getString(R.string.loading);
			dialog = ProgressDialog.show(App.act, name, text, false, true);
		}

		@Override
		protected Boolean doInBackground(Void... args) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid", eventid));
			// Posts appid and eventid to the getEvent call and stores the returned JSON, scoped by
			// the eventid filter.
			String json = Internet.request("getEvent", postparams);
			DB.jsonToDB(json, "eventid == " + eventid);
			List<TCObject> maps = DB.getListFromDb("map", "eventid", eventid);
			// Each map row of the event gets up to four images downloaded, skipping files that are
			// already present.
			for (TCObject to : maps) {
				FastImageLoader fil = new FastImageLoader();
				fil.downloadIfNotExists(to.get("image1"));
				fil.downloadIfNotExists(to.get("image2"));
				fil.downloadIfNotExists(to.get("image3"));
				fil.downloadIfNotExists(to.get("image4"));
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// If the user cancelled the dialog, it is no longer showing and the next screen is not
			// opened.
			if (dialog.isShowing()) {
				dialog.dismiss();
				startNextActivity();
			}
		}
	}
}
