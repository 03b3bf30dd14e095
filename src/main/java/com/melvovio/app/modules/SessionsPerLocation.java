package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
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

/**
 * The Class SessionsPerLocation.
 */
public class SessionsPerLocation extends TCListActivity {

	/** The sessions. */
	List<Object> sessions;
	/**
	 * Distinct location rows for the current event; selectedlocation indexes into this list.
	 */
	List<TCObject> locations;

	/** The searchbar visible or not? */
	private boolean searchVisi = false;
	
	/**
	 * Index into locations, moved by next and prev; showSessions hides the arrow at either end so
	 * it stays in range.
	 */
	private int selectedlocation = 0;

	private EditText filterText = null;
	/**
	 * Called when the activity is first created.
	 *
	 * @param savedInstanceState the saved instance state
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(savedInstanceState);

		TCAnalytics.log(this, "/App/"+App.id+"/sessions/list", "1");

		locations = DB.getQueryFromDb("SELECT DISTINCT location FROM sessions WHERE eventid == "+App.curEventId);

		showSessions();

		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(UI.getColorOverlay(R.drawable.search_small, LO.navigationColor));
		UI.show(R.id.searchbtn);
		UI.hide(R.id.search);

		findViewById(R.id.prevnext).setBackgroundColor(LO.sessionHeaderColor);

		((TextView)findViewById(R.id.group)).setTextColor(LO.sessionHeaderTextColor);
		/*
		 * TextWather for the searchModule
		 */
		filterText = (EditText)findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
	}

	/**
	 * Rebuilds the list for the selected location: group names as String headers, each followed by
	 * its TCObject sessions. Any exception is printed and the previous list stays shown.
	 */
	private void showSessions(){
		try{
			if(selectedlocation == 0){
				findViewById(R.id.prev).setVisibility(View.INVISIBLE);
			}else{
				UI.show(R.id.prev);
			}

			// With a single location both arrows are hidden, because index 0 is also size-1.
			if(selectedlocation == locations.size()-1){
				findViewById(R.id.next).setVisibility(View.INVISIBLE);
			}else{
				UI.show(R.id.next);
			}

			// An empty locations list makes this get throw, which the catch below absorbs, leaving
			// the list empty.
			String location = locations.get(selectedlocation).get("location", "");

			((TextView)findViewById(R.id.group)).setText(location);

			sessions = new ArrayList<Object>();

			// Single quotes in the location are doubled so the name stays inside the SQL string
			// literal, e.g. O'Hara becomes O''Hara; the event id is a parameter.
			List<TCObject> temp = DB.getQueryFromDb("SELECT sessions.*, sessiongroups.name AS groupname FROM sessions LEFT JOIN sessiongroups on sessiongroupid = sessiongroups.id WHERE sessions.location = '"+location.replace("'", "''")+"' AND sessions.eventid = ? ORDER BY sessions.order_value, sessions.starttime;", App.curEventId);

			// A header is inserted whenever the group name changes, compared case-insensitively;
			// sessions with no group get no header until a named group appears.
			String prevgroup = "";

			for(TCObject tco:temp){
				if(!tco.get("groupname", "").equalsIgnoreCase(prevgroup)){
					prevgroup = tco.get("groupname", "");
					sessions.add(prevgroup);
				}

				sessions.add(tco);
			}


			setListAdapter(new SessionAdapter(sessions, getListView() ,0));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void next(View v){
		selectedlocation++;
		showSessions();
	}
	
	public void prev(View v){
		selectedlocation--;
		showSessions();
	}
	
	/**
	 * ANIMATED searchbar. If the searchbar is shown, click the searchbutton and it will animate upwards. If it's not shown, it aims with a slide-down.
	 *
	 * @param v clicked view
	 */
	public void search(View v){
		TextView tv = (TextView)findViewById(R.id.search_box);
		if(searchVisi){
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.GONE);

			searchVisi = false;
		}else{

			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			tv.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}

	/**
	 * Called when an item of the list is pushed. Opens a new SessionDetail-Activity with some extra info(id).
	 *
	 * @param l the l
	 * @param v the v
	 * @param position the position
	 * @param id the id
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		// Positions index sessions, which the filter replaces, so they match the adapter that is
		// currently set.
		Object o = sessions.get(position);

		// Header rows are Strings and are not clickable; exact class comparison means a TCObject
		// subclass would be ignored too.
		if(o.getClass() == TCObject.class){
			TCObject to = (TCObject) o;

			if(to.get("name") != null){
				Intent intent = new Intent(this, SessionDetail.class);


				Bundle b = new Bundle();
				b.putString("id", to.get("id"));
				b.putString("title", getResources().getString(R.string.programdetail));

				intent.putExtras(b);

				startActivity(intent);
			}
		}
	}


	/**
	 * Removes the textchangelistener
	 *
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The listener is detached so the EditText no longer holds the anonymous watcher, which
		// refers to this activity.
		filterText.removeTextChangedListener(filterTextWatcher);
	}

	/** The filter text watcher */
	private TextWatcher filterTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {	}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {	}

		@Override
		public void onTextChanged(CharSequence text, int start, int before,
				int count) {
			// Each keystroke filters the whole location again, so deleting characters brings rows
			// back; headers are dropped while a term is typed and return with the empty field.
			if(text != null && sessions != null){
				showSessions();
				if(text.length() == 0) return;
				List<Object> all = sessions;
				sessions = new ArrayList<Object>();

				for(int i=0;i<all.size();i++){
					Object o = all.get(i);

					if(o.getClass() == TCObject.class){
						TCObject tco = (TCObject)all.get(i);
						
						if(tco.vars.containsKey("name")){
							if(tco.get("name").toLowerCase().contains(text.toString().toLowerCase())){
								sessions.add(tco);
							}
						}
					}
				}



				if(sessions == null){
					for(Object o:sessions){
						if(o.getClass() == TCObject.class){
							TCObject to = (TCObject)o;

							sessions.add(to);
						}
					}
				}

				setListAdapter(new SessionAdapter(sessions, getListView() ,R.drawable.icon));
			}
		}
	};


	/**
	 * Adapter showing sessions and their group separators
	 *
	 */
	public static class SessionAdapter extends ArrayAdapter implements SectionIndexer {

		/** The m inflater. */
		private LayoutInflater mInflater = null;

		/**
		 * Maps a first character to the lowest list position whose name starts with it; the
		 * reverse loop lets earlier positions overwrite later ones.
		 */
		private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
		private String[] sections;

		/**
		 * Instantiates a new SessionAdapter.
		 *
		 * @param items the items
		 * @param listView listview it is applied to
		 * @param res resource id
		 */
		public SessionAdapter(List items, ListView listView, int res) {
			super(App.act, 0, items);
			mInflater = LayoutInflater.from(App.act);

			// Walking from the end means the last put for a letter is its first occurrence, e.g.
			// names at 2 and 7 starting with "A" leave "A" mapped to 2.
			for(int i=items.size()-1;i>=0;i--){
				Object o = items.get(i);

				if(o.getClass() == TCObject.class){
					TCObject to = (TCObject) o;

					String element = to.get("name");

					if(element!=null && !element.equals(""))
						alphaIndexer.put(element.substring(0, 1), i);
				}
			}

			// Create a list from the set
			Set<String> keys = alphaIndexer.keySet();

			ArrayList<String> keyList = new ArrayList<String>();

			Iterator<String> it = keys.iterator();
			while (it.hasNext()){
				String key = it.next();
				keyList.add(key);
			}

			// Sections are ordered by natural String order, which is case-sensitive, so "a" and
			// "A" are separate sections.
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
				// A new cell is inflated on every call and convertView is not reused.
				vi = mInflater.inflate(R.layout.cell_session, null);

				Holder holder = new Holder();
				holder.text = (TextView) vi.findViewById(R.id.text);
				holder.sub1 = (TextView) vi.findViewById(R.id.sub1);
				holder.t1 = (TextView) vi.findViewById(R.id.t1);
				holder.t2 = (TextView) vi.findViewById(R.id.t2);

				vi.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(UI.getColorOverlay(R.drawable.sessiontijdcel, LO.sessionDateCellColor));
				((ImageView)vi.findViewById(R.id.seperator_agendacell)).setImageDrawable(UI.getColorOverlay(R.drawable.seperator_agendacell, LO.sessionDateCellTextColor));


				try{
					if(tlo.get("name") == null){
						holder.text.setVisibility(View.GONE);
						holder.sub1.setText(tlo.get("description"));

						vi.findViewById(R.id.arrow).setVisibility(View.GONE);
						vi.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
					}else {
						holder.text.setText(Converter.unicodeToString(tlo.get("name")));

						holder.sub1.setVisibility(View.GONE);

						// Equal start and end times mark an info item, which shows an icon instead
						// of a time range.
						if(tlo.get("starttime", "").equals(tlo.get("endtime", ""))){
							((ImageView)vi.findViewById(R.id.seperator_agendacell)).setImageResource(R.drawable.l_info);
						}else{
							holder.t1.setText(tlo.get("starttime").replace("h", ":"));
							holder.t1.setTextColor(LO.sessionDateCellTextColor);

							holder.t2.setText(tlo.get("endtime").replace("h", ":"));
							holder.t2.setTextColor(LO.sessionDateCellTextColor);
						}

					}
				}catch(Exception e){
					Log.d("MelvoVio", "CRASH class: "+(vi.getTag() == null ? null : vi.getTag().getClass()));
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
				vi = new View(App.act);
			}

			return vi;
		}

		@Override
		public int getPositionForSection(int section) {
			String letter = sections[section];

			// A section index taken from getSections always has an entry, because sections is
			// built from alphaIndexer's keys.
			return alphaIndexer.get(letter);
		}

		@Override
		public int getSectionForPosition(int position) {
			Log.v("getSectionForPosition", "called");
			// Every position reports section 0.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return sections;
		}

		/** Holds the cell's text views. */
		private static class Holder {

			/** The cell's text views. */
			TextView text, sub1, t1, t2;
		}
	}
}
