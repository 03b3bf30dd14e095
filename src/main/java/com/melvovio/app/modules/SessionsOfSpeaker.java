/*
 * Lists the sessions whose comma-separated speaker column holds the id passed in the intent, and
 * opens the session detail for a tapped named session. showSessions runs the query, stores the
 * result in both list and sessions, and hands sessions to SessionAdapter. The adapter draws
 * TCObject entries as session cells with times and speaker names, and String entries as separator
 * headers. It also builds a first-letter section index for fast scrolling. A text watcher rebuilds
 * the adapter from the sessions whose names contain the typed text, keeping sessions as the full
 * set and list as the current match.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Check;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SessionsOfSpeaker extends TCListActivity {
	
	List<TCObject> list;
	/**
	 * Typed as Object because the adapter and click handler accept both TCObject rows and String
	 * separators.
	 */
	List<Object> sessions;

	@Override	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);
		
		showSessions();
	}

	private void showSessions() {
		try {
		
			Bundle b = getIntent().getExtras();
			String tag = null;
			if(b.containsKey("tag"))
				tag = b.getString("tag");
			this.sessions = new ArrayList<Object>();

			// The id is matched as a whole entry of the comma-separated speaker column, so id 1 does
			// not match sessions listing 12 or 21. The escape keeps quotes in the id from breaking the SQL.
			List<TCObject> temp = DB.getQueryFromDb(
					"SELECT * FROM sessions WHERE ',' || replace(speaker, ' ', '') || ',' LIKE "+DatabaseUtils.sqlEscapeString("%,"+getIntent().getStringExtra("id")+",%"));

			list = temp;
			this.sessions.addAll(temp);
			
			// This adapter is built on sessions, so a clicked position indexes straight into
			// sessions.
			setListAdapter(new SessionAdapter(this.sessions, getListView(), R.drawable.icon));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		
		Object o = sessions.get(position);
		// The class is compared exactly, so String separators and any TCObject subclass are
		// ignored on click.
		if (o.getClass() == TCObject.class) {
			TCObject to = (TCObject) o;
			
			// Rows without a name are the description-only cells drawn by getView, and tapping
			// them does nothing.
			if(to.get("name")!=null){
				Intent intent = new Intent(this, SessionDetail.class);
				Bundle b = new Bundle();
				b.putString("id", to.get("id"));
				b.putString("title", getResources().getString(R.string.programdetail));
				intent.putExtras(b);
				startActivity(intent);
			}
		}
	}
	

	public static class SessionAdapter extends ArrayAdapter implements SectionIndexer {

		private HashMap<String, Integer> alphaIndexer;
		private String[] sections;
		private LayoutInflater mInflater;
		private Drawable sessionTijdCel;
		private Drawable stippellijn;
		
	
		public SessionAdapter(List objects, ListView v, int defaultImage) {
			// The layout id 0 is never used for inflation, because getView inflates its own
			// layouts.
			super(App.act, 0, objects);
			alphaIndexer = new HashMap<String, Integer>();
			mInflater = LayoutInflater.from(App.act);
	
			// Walk backwards so each letter ends up mapped to its first position
			for (int i = objects.size() - 1; i >= 0; i--) {				
				Object o = objects.get(i);
				if (o.getClass() == TCObject.class) {
					// With names Apple at 0, Bean at 1 and Avocado at 2, the backward walk stores
					// A=2, then B=1, then A=0, so A ends at its first position, 0.
					String element = ((TCObject) o).get("name");
					if (element != null && !element.equals(""))
						alphaIndexer.put(element.substring(0, 1), i);
				}
			}
	
			Set<String> keys = alphaIndexer.keySet();
			ArrayList<String> keyList = new ArrayList<String>();
			Iterator<String> it = keys.iterator();
			while (it.hasNext()) {
				String key = it.next();
				keyList.add(key);
			}
			// Keys are single characters sorted in natural String order, so uppercase letters come
			// before lowercase ones.
			Collections.sort(keyList);
			sections = new String[keyList.size()];
			keyList.toArray(sections);
		}
		
		// Paints every non-transparent pixel of the time cell in the configured colour
		private Drawable getSessionTijdCel(){
			// The recoloured drawable is built once per adapter and then shared by every cell.
			if(sessionTijdCel==null){
				int newColor = LO.sessionDateCellColor;
				Drawable drawable = App.act.getResources().getDrawable(R.drawable.sessiontijdcel);
				Bitmap src = ((BitmapDrawable) drawable).getBitmap();
				Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
		
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						int color = bitmap.getPixel(x, y);
						// Only fully transparent pixels are kept, and any other pixel, even a
						// half-transparent one, takes on the whole newColor, alpha included.
						boolean test = ((color & 0xFF000000) == 0);
						if (!test)
							bitmap.setPixel(x, y, newColor);
					}
				}
		
				sessionTijdCel = new BitmapDrawable(bitmap);
			}
			return sessionTijdCel;
		}
		
		// Tints the separator with the text colour, keeping only the original alpha
		private Drawable getStippellijn(){
			if(stippellijn==null){
				int newColor = LO.sessionDateCellTextColor;
				
				Drawable drawable = App.act.getResources().getDrawable(R.drawable.seperator_agendacell);
				Bitmap src = ((BitmapDrawable) drawable).getBitmap();
				Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
		
				int width = bitmap.getWidth();
				int height = bitmap.getHeight();
				
				for (int x = 0; x < width; x++) {
					for (int y = 0; y < height; y++) {
						// Only the alpha byte survives here, so the AND leaves zero in the colour
						// bits: a pixel with alpha 0x80 and newColor 0xFF336699 becomes
						// 0x80000000.
						int maskedColor = bitmap.getPixel(x, y)&0xFF000000;
						bitmap.setPixel(x, y, newColor&maskedColor);
					}
				}
		
				stippellijn = new BitmapDrawable(bitmap);
			}
			return stippellijn;
		}

		private static class Holder {
			TextView text, sub1, t1, t2;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			Object o = getItem(position);
			if (o.getClass() == TCObject.class) {
				
				TCObject tlo = (TCObject) getItem(position);
				
				Holder holder;
					// A new cell is inflated on every call, so the passed-in convertView is never
					// reused.
					convertView = mInflater.inflate(R.layout.cell_session, null);
					holder = new Holder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
					holder.t1 = (TextView) convertView.findViewById(R.id.t1);
					holder.t2 = (TextView) convertView.findViewById(R.id.t2);
					convertView.findViewById(R.id.sessiontijdcel).setBackgroundDrawable(getSessionTijdCel());
					convertView.findViewById(R.id.seperator_agendacell).setBackgroundResource(R.drawable.seperator_agendacell);
					
					try {
						// A missing name marks a description-only row, which hides the title,
						// arrow and time cell and shows the description in sub1.
						if (tlo.get("name") == null) {
							holder.text.setVisibility(View.GONE);	
							holder.sub1.setText(tlo.get("description"));
							convertView.findViewById(R.id.arrow).setVisibility(View.GONE);
							convertView.findViewById(R.id.sessiontijdcel).setVisibility(View.GONE);
						}
						else {
							holder.text.setText(Converter.unicodeToString(tlo.get("name")));
							
							if (tlo.has("speaker")){	
								// When every comma-separated entry is numeric, each one is looked
								// up as an exhibitor id, so "3,7" becomes the names of exhibitors
								// 3 and 7 joined by ", ".
								String[] speakers = tlo.get("speaker").split(",");
								boolean isNumeric = true;
								for(String speaker : speakers){
									if(!Check.isNumeric(speaker)){
										isNumeric = false;
									}
								}
								
								// Numeric speaker values are exhibitor ids to resolve to names
								if(isNumeric){
									
									String names = "";
									int len = speakers.length;
									for(int i=0; i<len; i++) {
										TCObject item = DB.getObject("exhibitors", "id", speakers[i]);
										names += item.get("name");
										if(i!=len-1)
											names += ", ";
									}
									holder.sub1.setText(names);
								}
								else{
									holder.sub1.setText(tlo.get("speaker", ""));
								}
							}else{
								holder.sub1.setVisibility(View.GONE);
							}
							// Times stored like "14h30" are shown as "14:30".
							holder.t1.setText(tlo.get("starttime").replace("h", ":"));
							holder.t1.setTextColor(LO.sessionDateCellTextColor);
							holder.t2.setText(tlo.get("endtime").replace("h", ":"));
							holder.t2.setTextColor(LO.sessionDateCellTextColor);
						}
					} catch (Exception e) {
						// Any failure while filling the cell is only logged, and the partly filled
						// cell is still returned.
						Object viewTag = convertView.getTag();
						Log.d("MelvoVio", "CRASH class: " + (viewTag == null ? null : viewTag.getClass()));
					}
			} else if (o.getClass() == String.class) {
				// String entries become section headers, and the header TextView is stored as the
				// view's tag.
				convertView = mInflater.inflate(R.layout.separator, null);
				TextView tv = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(tv);
				tv.setText((String) o);
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				// An empty View still fills the position, so an unknown entry type does not stop
				// the list from drawing.
				convertView = new View(App.act);
			}
	
			return convertView;
		}

	

	 @Override

	 public int getPositionForSection(int section) {

	 // Maps a section to its letter in the sorted array, then to the first list position that
	 // starts with that letter.
	 String letter = sections[section];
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
	}
	/**
	 * Filters by session name as the user types.
	 */
	private TextWatcher filterTextWatcher = new TextWatcher() {

        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        	
    		// sessions is never changed here, so each keystroke filters the full set again rather
    		// than the previous match.
    		if (s != null && sessions != null) {
    			list = new ArrayList<TCObject>();
    			for(int i = 0; i < sessions.size(); i++){
    				Object o = sessions.get(i);
    				if(o.getClass() == TCObject.class){
	    				TCObject s2 = (TCObject)sessions.get(i);
	    				// Matching is a case-insensitive substring test, so empty text keeps every
	    				// named session, and String separators are always dropped.
	    				if (s2.vars.containsKey("name") && s2.get("name").toLowerCase().contains(s.toString().toLowerCase()))
	    						list.add(s2);
    				}
    			}

    			if (list == null) {
    				for(Object o : sessions){
        				if(o.getClass() == TCObject.class){
        					TCObject to = (TCObject)o;
        					list.add(to);
        				}
        			}
    			}
    			// A new adapter is built from the filtered list, which also rebuilds the letter
    			// index for just those rows.
    			setListAdapter(new SessionAdapter(list, getListView(), R.drawable.icon));
    		}
        	
        }

    };
}
