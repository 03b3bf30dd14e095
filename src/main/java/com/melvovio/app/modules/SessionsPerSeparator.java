/*
 * Lists an event's session groups, each group name followed by its sessions, optionally only one
 * speaker's sessions, and narrows that list as text is typed into a search field. onCreate builds
 * one mixed list once, with String entries as group headers and TCObject entries as session rows.
 * The text watcher always filters from that stored list, so clearing the field brings every row
 * back. SessionAdapter draws the two entry types with different layouts and builds a first-letter
 * index for the list's fast scroller. The search button and the back key both go through search()
 * to open and close the search bar.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionsPerSeparator extends TCListActivity {

	/** Group names, each followed by its sessions. */
	
	List<Object> list;

	/**
	 * Called when the activity is first created.
	 * 
	 * @param savedInstanceState
	 *            the saved instance state
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		TCAnalytics.log(this, "/App/"+App.id+"/sessions/list", "1");
		
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);
		
		EditText filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
		

		//Load all groups
		List<TCObject> groups = DB.getListFromDb("sessiongroups",
				"eventid", App.curEventId, "order_value +0");

		// Holds group names as Strings and sessions as TCObjects, interleaved; the adapter and the
		// filter tell them apart by exact runtime class.
		list = new ArrayList<Object>();

		SessionAdapter adapter;
		
		List<TCObject> sessions;
		//Load sessions per group and put them in adapter
		for (TCObject eventgroup : groups) {
			// With a speakerid extra, only sessions linked to that speaker through speaker_session
			// are loaded, and quotes in the id are doubled so it stays inside the SQL literal,
			// e.g. a'b becomes a''b; otherwise all sessions of the group load, ordered by start
			// time, then end time.
			if(getIntent().hasExtra("speakerid"))
				sessions = DB.getQueryFromDb("SELECT * FROM speaker_session LEFT JOIN sessions ON sessions.id == speaker_session.sessionid WHERE sessions.sessiongroupid == '"+eventgroup.get("id")+"' AND speaker_session.speakerid == '"+String.valueOf(getIntent().getStringExtra("speakerid")).replace("'", "''")+"'");
			else
				sessions = DB.getListFromDb("sessions",
						"sessiongroupid", eventgroup.get("id"), "starttime, endtime");
			
			// Groups without sessions are skipped, so a header never appears with no rows under
			// it.
			if(sessions.size() > 0){
				list.add(eventgroup.get("name"));
				list.addAll(sessions);
			}
		}
		
		adapter = new SessionAdapter(list, R.drawable.icon);
		setListAdapter(adapter);
	}

	@Override
	public void onResume(){
		super.onResume();
		
		// The speaker icon is shown only when no viewtype extra was passed and the speakers table
		// has at least one row.
		if(!getIntent().hasExtra("viewtype") && DB.getSize("speakers") > 0){
			((ImageView) findViewById(R.id.toLeftOfSearch)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_speaker, LO.navigationColor));
			UI.show(R.id.toLeftOfSearch);
		}
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Reads from the adapter rather than the list field, so after filtering the position
		// points into the filtered list.
		Object clicked = l.getAdapter().getItem(position);

		// Group headers are Strings, so tapping one does nothing.
		if (clicked.getClass() == TCObject.class) {
			TCObject tco = (TCObject) clicked;

			Intent intent = new Intent(this, SessionDetail.class);

			Bundle b = new Bundle();
			b.putString("id", tco.get("id"));
			b.putString("title", getResources().getString(R.string.programdetail));

			intent.putExtras(b);

			startActivity(intent);
		}
	}

	/**
	 * Called when the "search"-button is pushed. Open or close the searchbar
	 * 
	 * @param v
	 *            the v
	 */
	public void search(View v) {
		EditText tv = (EditText) findViewById(R.id.search_box);
		View search = findViewById(R.id.search);

		// Closing clears the text, which makes the watcher restore the full list, then hides the
		// bar and shows relsearch; opening focuses the field and does the reverse.
		if (search.getVisibility() == View.VISIBLE) {
			tv.setText("");
			
			tv.clearFocus();
			
			search.setVisibility(View.GONE);
			UI.show(R.id.relsearch);
		} else {
			tv.requestFocus();
			
			search.setVisibility(View.VISIBLE);
			UI.hide(R.id.relsearch);
		}

		// The relsearch background is set again on every toggle, using LO's navigation drawable
		// when there is one and the title color otherwise.
		if(LO.dNavbg != null)
			findViewById(R.id.relsearch).setBackgroundDrawable(LO.dNavbg);
		else
			findViewById(R.id.relsearch).setBackgroundColor(LO.titleBackgroundColor);
	}

	@Override
	public void onBackPressed() {
		View search = findViewById(R.id.search);

		// Back first closes an open search bar; only a press with the bar hidden leaves the
		// screen.
		if (search.getVisibility() == View.VISIBLE) {
			// search() never reads its argument, so any View will do here.
			search(new View(this));
		} else
			super.onBackPressed();
	}

	public static class SessionAdapter extends ArrayAdapter<Object> implements
			SectionIndexer {
		private LayoutInflater mInflater = null;
		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		/**
		 * Instantiates a new SessionAdapter.
		 * 
		 * @param objects
		 *            the items
		 * @param res
		 *            resource id
		 */
		public SessionAdapter(List<Object> objects, int res) {
			super(App.act, 0, objects);
			mInflater = LayoutInflater.from(App.act);

			alphaIndexer = new HashMap<String, Integer>();
			// Walking from the end means the last put for a letter comes from the lowest index, so
			// each letter maps to its first row; e.g. names Apple at 1 and Axe at 4 give A mapped
			// to 1.
			for (int i = objects.size() - 1; i >= 0; i--) {
				Object o = objects.get(i);
				
				if(o.getClass() == TCObject.class){
					TCObject to = (TCObject) o;
					
					String element = to.get("name");
		
					// Rows with a null or empty name get no index entry.
					if (element != null && !element.equals(""))
						alphaIndexer.put(element.substring(0, 1), i);
				}
			}

			// Create a list from the set
			Set<String> keys = alphaIndexer.keySet();

			ArrayList<String> keyList = new ArrayList<String>();

			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}

			// Sections are sorted, and each entry is a key of alphaIndexer, which is how
			// getPositionForSection finds that letter's first row.
			Collections.sort(keyList);

			// Create the Strings array for use when the listview calls
			// getSections
			sections = new String[keyList.size()];

			keyList.toArray(sections);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View vi = convertView;

			Object o = getItem(position);
			if(o.getClass() == TCObject.class){
				TCObject tlo = (TCObject) getItem(position);
				// A new cell is inflated for every row and convertView is not reused, so Holder
				// only groups the view lookups.
				vi = mInflater.inflate(R.layout.cell_session, null);

				Holder holder = new Holder();
				holder.text = (TextView) vi.findViewById(R.id.text);
				holder.sub1 = (TextView) vi.findViewById(R.id.sub1);
				holder.t1 = (TextView) vi.findViewById(R.id.t1);
				holder.t2 = (TextView) vi.findViewById(R.id.t2);

				vi.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(UI.getColorOverlay(R.drawable.sessiontijdcel, LO.sessionDateCellColor));
				((ImageView)vi.findViewById(R.id.seperator_agendacell)).setImageDrawable(UI.getColorOverlay(R.drawable.seperator_agendacell, LO.sessionDateCellTextColor));

				try {
					// A session without a name becomes a description-only row with no arrow and no
					// time cell.
					if (tlo.get("name") == null) {
						holder.text.setVisibility(View.GONE);
						holder.sub1.setText(tlo.get("description"));

						vi.findViewById(R.id.arrow).setVisibility(View.GONE);
						vi.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
					} else {
						holder.text.setText(Converter.unicodeToString(tlo.get("name")));

						// Runs one speaker query for each session row that is drawn.
						List<TCObject> speakers = DB.getQueryFromDb("SELECT name FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"+tlo.get("id")+"';");
						
						if(speakers.size() > 0){						
							String sub1 = "";
							
							for(TCObject speaker:speakers){
								sub1 += speaker.get("name");
								// A comma follows every name except the final entry, so speakers
								// A, B and C give "A, B, C".
								if(!speaker.equals(speakers.get(speakers.size()-1))){
									sub1 += ", ";
								}
							}
							
							holder.sub1.setText(sub1);
						}else{
							// With no speakers the subtitle is hidden and the title gets 6 px of
							// top padding.
							holder.text.setPadding(0, 6, 0, 0);
							holder.sub1.setVisibility(View.GONE);
						}

						// Any h in the time becomes a colon, e.g. 09h30 is shown as 09:30.
						holder.t1.setText(tlo.get("starttime").replace("h", ":"));
						holder.t1.setTextColor(LO.sessionDateCellTextColor);

						holder.t2.setText(tlo.get("endtime").replace("h", ":"));
						holder.t2.setTextColor(LO.sessionDateCellTextColor);
					}
				} catch (Exception e) {
					// An exception while filling the cell is only logged, and the partly filled
					// view is still returned.
					Log.d("MelvoVio",
							"CRASH class: " + (vi.getTag() == null ? null : vi.getTag().getClass()));
				}

			}else if(o.getClass() == String.class){
				vi = mInflater.inflate(R.layout.separator, null);
				TextView tv = (TextView) vi.findViewById(R.id.text);

				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				
				
				vi.setTag(tv);
				
				tv.setText((String)o);
			}else{
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				// Entries of any other type are drawn as an empty View.
				vi = new View(App.act);
			}
			return vi;
		}

		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];

			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			// Returns 0 for every position, so every row reports the first section.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		/** Holds the cell's text views. */
		private static class Holder {
			TextView text, sub1, t1, t2;
		}
	}

	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence text, int start,
				int before, int count) {
			// An empty field rebuilds the adapter from the unfiltered list.
			if (text.length() == 0) {
				SessionAdapter adapter = new SessionAdapter(list, R.drawable.l_def_events);
				setListAdapter(adapter);
			} else {
				// The first pass keeps every header plus the matching sessions in buffer; the
				// second pass removes headers left with nothing under them.
				List<Object> buffer = new ArrayList<Object>();
				List<Object> newlist = new ArrayList<Object>();
				
				String term = text.toString();
				
				for(Object listitem:list){
					if(listitem.getClass() == TCObject.class){
						TCObject to = (TCObject)listitem;
						String name = to.get("name");
						
						// Description items without a name never match; matching is
						// case-insensitive by substring.
						if(name != null && name.toLowerCase().contains(term.toLowerCase())){
							buffer.add(listitem);
						}
					}else{
						buffer.add(listitem);
					}
				}
				
				int len = buffer.size();
				
				// Keep a group name only when a matching session follows it
				for(int i=0;i<len; i++){
					Object item = buffer.get(i);
					
					if(item.getClass() == TCObject.class){
						newlist.add(item);
					}else{
						// A header is kept only if the very next buffered item is a session; e.g.
						// G1, s1, G2, G3, s3 keeps G1, s1, G3 and s3, and drops G2 and any header
						// at the end.
						if(i+1<len){
							Object nextitem = buffer.get(i+1);
							if(nextitem.getClass() == TCObject.class){
								newlist.add(item);
							}
						}
					}
				}

				SessionAdapter adapter = new SessionAdapter(newlist, R.drawable.l_def_events);
				setListAdapter(adapter);
			}
		}
	};
	
	public void showlist(View v){
		Intent intent = new Intent(this, SpeakerList.class);
		intent.putExtra("title", getString(R.string.speakers));
		
		startActivity(intent);
	}
}
