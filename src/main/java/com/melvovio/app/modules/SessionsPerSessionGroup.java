/*
 * Shows the sessions of one session group at a time, with prev/next arrows that step through the
 * event's groups and a slide-in search box that narrows the rows by session name. showSessions
 * loads the groups, either every group of the current event or only those tagged with the intent's
 * "tag" extra. It then loads the sessions of the group at selectedGroup and binds a SessionAdapter
 * to them. The sessions field keeps the group's full list, and the text watcher rebuilds the
 * adapter from it on each change. Tapping a named session opens SessionDetail with that session's
 * id.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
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

public class SessionsPerSessionGroup extends TCListActivity {
	@Override
	public void onCreate(Bundle b) {
		setContentView(R.layout.sessionoverview);
		super.onCreate(b);
		
		// Records a visit to the session list path for the current app id.
		TCAnalytics.log(this,"/App/"+ App.id+ "/sessions/list","1");
		// Runs before filterText is bound; searchVisi is still false here, so the filter call
		// inside showSessions is skipped.
		showSessions();
		
		findViewById(R.id.searchbtn).setVisibility(View.VISIBLE);
		// The search icon and the speaker icon are both tinted with navigationColor through a
		// multiply filter, with 30x30 bounds.
		Drawable spyglass =  getResources().getDrawable(R.drawable.search_small);
		spyglass.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		spyglass.setBounds(0, 0, 30, 30);
		((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(spyglass);
		
		findViewById(R.id.showexhibitors).setVisibility(View.VISIBLE);
		Drawable d = getResources().getDrawable(R.drawable.icon_speaker);
		d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		d.setBounds(0, 0, 30, 30);
		((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(d);
		
		// prevnext gets a second background a few lines later; that later call wins, so the header
		// bar ends in sessionHeaderColor.
		findViewById(R.id.prevnext).setBackgroundColor(LO.separatorTextColor);
		UI.setTextColor(R.id.group, LO.sessionHeaderTextColor);
		findViewById(R.id.prevnext).setBackgroundColor(LO.sessionHeaderColor);
	
		// The listener attached here is removed again in onDestroy.
		filterText = (EditText) findViewById(R.id.search_box);
		filterText.addTextChangedListener(filterTextWatcher);
		
	}
	
	@Override
	public void onResume() {
		// Re-tints the speaker icon on every resume, with the same drawable, filter and bounds as
		// onCreate.
		Drawable d = getResources().getDrawable(R.drawable.icon_speaker);
		d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
		d.setBounds(0, 0, 30, 30);
		((ImageView)findViewById(R.id.showexhibitors)).setImageDrawable(d);
		
		super.onResume();
	}
	
	/**
	 * Opens SpeakerList; that screen's own switchexhisessions just finishes, which brings the user
	 * back here.
	 */
	public void switchexhisessions(View v){
		startActivity(new Intent(this,SpeakerList.class).putExtra("title", getString(R.string.speakers)));
	}

	/**
	 * Set by search() and read by showSessions, so that a group change reapplies the current
	 * search text.
	 */
	private boolean searchVisi = false;
	/**
	 * Index into groups. next and prev change it by one with no range check; the prev/next arrows
	 * are hidden at the ends, which keeps taps inside 0..groups.size()-1.
	 */
	private int selectedGroup = 0;
	List<TCObject> groups, list;
	/**
	 * Declared as Object because SessionAdapter also renders String separator rows; this screen
	 * only adds TCObject sessions.
	 */
	List<Object> sessions;
	
	private void showSessions() {
		try {
			// An empty tag means no tag filtering.
			String tag = "";
			Bundle b = getIntent().getExtras();
			if (b != null && b.containsKey("tag"))
				tag = b.getString("tag");
			
			// Without a tag, all groups of the current event are loaded, ordered numerically by
			// order_value (the +0 makes SQLite compare numbers). With a tag, single quotes are
			// doubled so the tag stays inside the SQL string literal.
			if (tag.equals(""))
				groups = DB.getListFromDb("sessiongroups","eventid",App.curEventId,"order_value +0");
			else
				groups = DB.getQueryFromDb( "SELECT sessiongroups.* FROM sessiongroups JOIN tags ON sessiongroups.id == tags.sessiongroupid WHERE tags.tag == '"+tag.replace("'", "''")+"' AND sessiongroups.eventid == '"+App.curEventId+"' ORDER BY order_value +0") ;
			
			
			sessions = new ArrayList<Object>();
			// Sessions of the chosen group, ordered by start and then end time. If groups is
			// empty, get(0) throws, and the catch below only prints the stack trace.
			List<TCObject> temp = DB.getListFromDb("sessions","sessiongroupid",groups.get(selectedGroup).get("id"), "starttime, endtime");
			// Example with 3 groups: at index 0 prev is invisible, at 1 both arrows show, and at 2
			// next is invisible.
			if(selectedGroup == 0)
				findViewById(R.id.prev).setVisibility(View.INVISIBLE);
			else
				UI.show(R.id.prev);
			if(selectedGroup == groups.size()-1)
				findViewById(R.id.next).setVisibility(View.INVISIBLE);
			else
				UI.show(R.id.next);
			// With a single group both arrows are hidden through UI.hide, whatever the checks
			// above chose.
			if(groups.size()==1) {
				UI.hide(R.id.prev);
				UI.hide(R.id.next);
			}
			UI.setText(R.id.group,  groups.get(selectedGroup).get("name"),false);
			list = temp;
			sessions.addAll(temp);
			// A new adapter replaces the old one; if the search box is open, its text is applied
			// again to the new group.
			setListAdapter(new SessionAdapter(sessions, getListView(), R.drawable.icon));
			if(searchVisi) filterTextWatcher.onTextChanged(filterText.getText().toString(), 0, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void next(View v) {
		selectedGroup++;
		showSessions();
	}
	
	public void prev(View v) {
		selectedGroup--;
		showSessions();
	}
	
	/**
	 * Toggles the search box by sliding it 100 px over 200 ms: upward when hiding, downward from
	 * above when showing.
	 */
	public void search(View v) {
		TextView tv = (TextView) findViewById(R.id.search_box);
		if(searchVisi) {
			TranslateAnimation slide = new TranslateAnimation(0, 0, 0, -100);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			
			// Visibility changes right away; the animation only plays while the box is on screen.
			tv.setVisibility(View.GONE);
			searchVisi = false;
		} else {
			TranslateAnimation slide = new TranslateAnimation(0, 0, -100, 0);
			slide.setDuration(200);
			slide.setFillAfter(true);
			tv.startAnimation(slide);
			
			tv.setVisibility(View.VISIBLE);
			searchVisi = true;
		}
	}
	

	private EditText filterText = null;
	  private TextWatcher filterTextWatcher = new TextWatcher() {
		 
	    public void afterTextChanged(Editable s) { }
	 
	    public void beforeTextChanged(CharSequence s, int start,
	            int count, int after) { }
	 
	    // Keeps each session whose name contains the typed text, ignoring case. For example, "key"
	    // keeps "Keynote"; empty text keeps every named session. Sessions with no "name" key are
	    // dropped, and the adapter is rebuilt from the result, which also recomputes its section
	    // index.
	    public void onTextChanged(CharSequence text, int start, int before, int count) {
	    	if(text != null) {
	    		if(sessions != null) {
			    	list = new ArrayList<TCObject>();
			    	for(int i=0; i < sessions.size();i++ ) {
			    		if(sessions.get(i).getClass() == TCObject.class ) {
			    			TCObject s = (TCObject)sessions.get(i);
				    		if((s.vars.containsKey("name"))&&(s.get("name").toLowerCase().contains(text.toString().toLowerCase()))){
				    				list.add(s);
			    			}
			    		}
			    	}
			    	if(list == null) {
			        		for(Object o : sessions) {
			        			if(o.getClass() == TCObject.class) {
			        				TCObject to = (TCObject)o;
			        				list.add(to);
			        			}
			        		}
			    	}
		    	setListAdapter(new SessionAdapter(list , getListView(), R.drawable.icon));
	    		}
	    	}
	    }
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// The item comes from whichever adapter is current, filtered or not. Rows without a name
		// are the description-only info rows that getView draws, and tapping them does nothing.
		Object o = l.getAdapter().getItem(position);
		if (o.getClass() == TCObject.class) {
			TCObject to = (TCObject)o;
			if(to.get("name")!= null){
				Intent intent = new Intent(SessionsPerSessionGroup.this, SessionDetail.class);
				Bundle b = new Bundle();
				b.putString("id", to.get("id"));
				b.putString("title", getResources().getString(R.string.programdetail));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}
	
	@Override
    protected void onDestroy() {
        super.onDestroy();
        filterText.removeTextChangedListener(filterTextWatcher);
    }
	
	/**
	 * ArrayAdapter over a mixed list: TCObject items become session rows and String items become
	 * separator rows. Its sections are the sorted first characters of session names.
	 */
	public static class SessionAdapter extends ArrayAdapter implements SectionIndexer{
	        private HashMap<String, Integer> alphaIndexer = new HashMap<String, Integer>();
	        private String[] sections;	    
	        private LayoutInflater mInflater;
	        
	        public SessionAdapter(List list, ListView listView, int defaultResource) {
	            super(App.act, 0, list);
	            mInflater = LayoutInflater.from(App.act);
	            
	            // Walks backward so that each first character ends up mapped to its smallest
	            // index. For example, "Alpha" at 0 and "Apple" at 2 give "A" → 0.
	            for(int i=list.size()-1; i >=  0; i--) {
                	Object o = list.get(i);
                	if(o.getClass() == TCObject.class) {
                		TCObject to = (TCObject) o;
                		String element = to.get("name");
                		if((element != null)&&(!element.equals("")))
                			alphaIndexer.put(element.substring(0, 1),i);
                	}
            	}
	            // The distinct first characters are sorted into the sections array; index i of
	            // that array is what getPositionForSection receives.
	            Set<String> keys = alphaIndexer.keySet(); // set of letters
	            ArrayList<String> keyList = new ArrayList<String>();
	            Iterator<String> it = keys.iterator();
	            while (it.hasNext()) {
	                String key = it.next();
	                keyList.add(key);
	            }
	            Collections.sort(keyList);
	            sections = new String[keyList.size()];
	            keyList.toArray(sections);
	        }
	        
	        /**
	         * A fresh row is inflated on each call, and convertView is not reused.
	         */
	        public View getView(int position, View convertView, ViewGroup parent) {
	        	
	            View view;

            	Object o = getItem(position);
            	if (o.getClass() == TCObject.class) {
            		
            		TCObject tlo = (TCObject)getItem(position);
            		view = mInflater.inflate(R.layout.cell_session, null);
            		Holder holder = new Holder();
            		
            		holder.text = (TextView) view.findViewById(R.id.text);
		            holder.sub1 = (TextView) view.findViewById(R.id.sub1);
		            holder.t1= (TextView) view.findViewById(R.id.t1);
		            holder.t2= (TextView) view.findViewById(R.id.t2);
        		
            		// Time cell background is tinted with sessionDateCellColor; the separator
            		// image uses sessionDateCellTextColor.
            		Drawable cell = App.act.getResources().getDrawable(R.drawable.sessiontijdcel);
            		cell.setColorFilter(LO.sessionDateCellColor, PorterDuff.Mode.MULTIPLY);
            		
	            	view.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(cell);
	            	
	    			Drawable separator = App.act.getResources().getDrawable(R.drawable.seperator_agendacell);
	    			separator.setColorFilter(LO.sessionDateCellTextColor, PorterDuff.Mode.MULTIPLY);
	    			((ImageView)view.findViewById(R.id.seperator_agendacell)).setImageDrawable(separator);
            		
            		try{
						// Unnamed sessions show only their description, without the arrow or time
						// cell; onListItemClick ignores these rows.
						if(tlo.get("name") == null) {
							holder.text.setVisibility(View.GONE);
							holder.sub1.setText(tlo.get("description"));
							view.findViewById(R.id.arrow).setVisibility(View.GONE);
							view.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
						}
						else {
		            		holder.text.setText(Converter.unicodeToString(tlo.get("name")));
		            	    
		            		// Speaker names are joined with ", ". For example, speakers A, B and C
		            		// give "A, B, C"; the comma is skipped for any speaker that equals the
		            		// last one.
		            		List<TCObject> speakers = DB.getQueryFromDb("SELECT name FROM speakers INNER JOIN speaker_session ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"+String.valueOf(tlo.get("id")).replace("'", "''")+"';");
		            		if(speakers.size() > 0) {
		            			String sub1 = "";
				            	for(TCObject speaker : speakers) {
				            		sub1 += speaker.get("name");
				            		if(!speaker.equals(speakers.get(speakers.size()-1)))
				            			sub1 += ", ";
				            	}
		            			holder.sub1.setText(sub1);
		            		} else {
		            			// With no speakers, the title gets 6 px of top padding and the
		            			// subtitle line is removed.
		            			holder.text.setPadding(0, 6, 0, 0);
		            			holder.sub1.setVisibility(View.GONE);
          					}
		            		
		            		
		            		// Equal start and end times, including both missing (default ""), show
		            		// the info icon and leave the times blank. Otherwise "h" becomes ":",
		            		// so "09h30" shows as "09:30".
		            		if(tlo.get("starttime","").equals(tlo.get("endtime","")))
		            			((ImageView)view.findViewById(R.id.seperator_agendacell)).setImageResource(R.drawable.l_info);
		            		else {
		            			holder.t1.setText(tlo.get("starttime").replace("h", ":"));
		            			holder.t1.setTextColor(LO.sessionDateCellTextColor);
		            			holder.t2.setText(tlo.get("endtime").replace("h", ":"));
		            			holder.t2.setTextColor(LO.sessionDateCellTextColor);
		            		}
						}
            		}catch(Exception e){
            			// Errors while filling a session row are only logged. This branch never
            			// sets a tag, so the logged class is null.
            			Log.d("MelvoVio","CRASH class: "+(view.getTag() == null ? null : view.getTag().getClass()));
            		}
				
            			
            	}
            	else if (o.getClass() == String.class) {
            		// Separator rows show the String itself and keep their TextView as the view
            		// tag.
            		view = mInflater.inflate(R.layout.separator, null);
            		TextView tv = (TextView) view.findViewById(R.id.text);
            		view.setTag(tv);
            		
            		tv.setText((String)o);
            	}
            	else {
            		Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
            		// Any other item type gets an empty View.
            		view = new View(App.act);
            	}
            	
	            return view;
            }
	 
	        @Override
	        public int getPositionForSection(int section) {
	            // Returns the first list position whose name starts with that section's character.
	            // An index outside sections throws.
	            String letter = sections[section];
	            return alphaIndexer.get(letter);
	        }

	        @Override 
	        public int getSectionForPosition(int position) { 
	            Log.v("getSectionForPosition", "called");
	            return 0; 
	        }

	        @Override
	        public Object[] getSections() {
	            return sections;
	        }
	        
	        private static class Holder {
	    		public TextView text;
	    		public TextView sub1;
	    		public TextView t1;//starttime
	    		public TextView t2;
	    	}
	        
	    }
}
