/*
 * Shows the sessions of the current event one session group at a time, with one swipeable page per
 * location. showProgram loads the groups, picks the one at selectedGroup, loads its sessions,
 * derives the distinct locations, then resets the pager adapter; next and prev move selectedGroup
 * and call it again. ViewPagerAdapter reads the shared sessions and locations fields to build each
 * page's list, and MyPageChangeListener redraws the dot indicator. ProgramAdapter draws session
 * rows and string separators, and tapping a session opens ProgramDetail with its id.
 */
package com.melvovio.app.modules;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ProgramPerProgramGroup extends
		TCActivity {

    private Activity activity;
	private ViewPagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	/**
	 * Sessions of the selected group, ordered by location and then start time; every page filters
	 * this list.
	 */
	List<TCObject> sessions;
	List<TCObject> groups;
	/**
	 * Distinct locations of those sessions, one pager page each; getCount returns its size.
	 */
	private List<String> locations = new ArrayList<String>();
	List<TCObject> sessions2;
	private int page = 0;
	/**
	 * Index into groups of the group on screen; next and prev keep it between 0 and
	 * groups.size()-1.
	 */
	private int selectedGroup = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		activity = this;

		awesomeAdapter = new ViewPagerAdapter();
		awesomePager = (ViewPager) this.findViewById(R.id.viewerpager);
		awesomePager.setAdapter(awesomeAdapter);
		awesomePager.setOnPageChangeListener(new MyPageChangeListener());

		showProgram();
	}
	
	private void showProgram() {
		// The "+0" makes the sort column compare as a number, so 10 comes after 9 rather than
		// after 1.
		groups = DB.getListFromDb("sessiongroups", "eventid",App.curEventId , "sort +0");
		
		
		TextView tx = (TextView) findViewById(R.id.header_center);
		// An event with no session groups shows no group and no pages.
		if(groups.isEmpty()) return;
		TCObject group = groups.get(selectedGroup);
		tx.setText(group.get("name").toString());
		
		// Ordered by location first so each place's sessions sit together, then by start time
		// taken as a number.
		sessions = DB.getListFromDb("sessions", "sessiongroupid", group.get("id"), "location, starttime +0 ASC");
		
		locations = new ArrayList<String>();
		// Keeps each location once, in the order first met, compared without case: for "Hall A",
		// "hall a", "Room 2" the list is ["Hall A", "Room 2"], giving two pages.
		for(TCObject tco : sessions){
			boolean b = false;
			for(String s : locations)
				if(tco.get("location").equalsIgnoreCase(s)) b = true;
			if(!b) locations.add(tco.get("location"));
		}
		// The plain left image marks the first group, where prev does nothing; the arrow image
		// shows there is an earlier group.
		if(selectedGroup == 0){
			((ImageView)findViewById(R.id.header_left)).setImageResource(R.drawable.header_left);
		}else{
			((ImageView)findViewById(R.id.header_left)).setImageResource(R.drawable.header_left_arrow);
		}
		// Likewise the plain right image marks the last group, where next does nothing.
		if(selectedGroup == groups.size()-1){
			((ImageView)findViewById(R.id.header_right)).setImageResource(R.drawable.header_right);
		}else{
			((ImageView)findViewById(R.id.header_right)).setImageResource(R.drawable.header_right_arrow);
		}
		// Setting the adapter again drops the pages of the group shown before and builds this one's.
		awesomePager.setAdapter(awesomeAdapter);
	}
	/**
	 * Moves to the following group; at the last group the call changes nothing.
	 */
	public void next(View v){
		if(selectedGroup < (groups.size()-1)){
			selectedGroup++;
			showProgram();
		}
	}
	/**
	 * Moves to the preceding group; at the first group the call changes nothing.
	 */
	public void prev(View v){
		if(selectedGroup > 0){
			selectedGroup--;
			showProgram();
		}
	}

	/**
	 * Builds each page from the activity's locations and sessions at the moment the pager asks for
	 * it, so showProgram must set both before setting the adapter again.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		ViewPagerAdapter() {
		}

		@Override
		public int getCount() {
			return locations.size();
		}

		@Override
		public Object instantiateItem(View collection, int position) {
			View view = activity.getLayoutInflater().inflate(R.layout.program,
					null);
			
			TextView tv = (TextView) view.findViewById(R.id.name);
			tv.setText(locations.get(position));
			
			// Picks out this page's sessions; since sessions are sorted by start time within a
			// location, the list stays in time order.
			List<TCListObject> ses = new ArrayList<TCListObject>();
			for(TCObject s : sessions){
				// Matched case-insensitively, as the locations were gathered.
				if(s.get("location").equalsIgnoreCase(locations.get(position))){
					ses.add(new TCListObject(s.get("id"), s.get("name"), s.get("starttime")+" - "+s.get("endtime"), "", s.get("imageurl")));					
				}
			}
			
			// The dot indicator belongs to the activity layout, not the page, and is rebuilt here
			// with the first dot marked; with only one location it is hidden instead.
			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			if(locations.size() == 1){
				lin.setVisibility(View.GONE);
			}else{
				lin.removeAllViews();
				for(int i=0;i<locations.size();i++){
					ImageView temp2 = new ImageView(ProgramPerProgramGroup.this);
					if(i==0){
						temp2.setImageResource(R.drawable.pager_sel_white);
					}else{
						temp2.setImageResource(R.drawable.pager_def_white);
					}
					lin.addView(temp2);
				}
			}
			
			ListView lv = (ListView) view.findViewById(R.id.list);
			lv.setAdapter(new ProgramAdapter(ses, lv, R.drawable.icon) );
			
			// Final copy so the click listener can reach this page's list; pos indexes this list,
			// not sessions.
			final List<TCListObject> temp = ses;
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
			    	Intent intent = new Intent(ProgramPerProgramGroup.this, ProgramDetail.class);
			    	Bundle b = new Bundle();
			    	b.putString("id", temp.get(pos).getId());
			
			    	intent.putExtras(b);
			    	startActivity(intent);
				}
			}); 
			((ViewPager) collection).addView(view);
			return view;
		}


		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager) collection);
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		/**
		 * No pager state is saved, and restoreState ignores what it is given.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}
		

	}

	/**
	 * On each page change, rebuilds one dot per location, marking the dot at the selected
	 * position.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener{

		@Override
		public void onPageSelected(int position) {

			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			
			lin.removeAllViews();
			for(int i=0;i<locations.size();i++){
				ImageView temp = new ImageView(ProgramPerProgramGroup.this);
				if(i==position){
					temp.setImageResource(R.drawable.pager_sel_white);
				}else{
					temp.setImageResource(R.drawable.pager_def_white);
				}
				lin.addView(temp);
			}
		}

	}
	
	/**
	 * Draws two kinds of items: TCListObject rows in a cell with text, two sub lines, icon and
	 * arrow, and String items as separators; any other item type gets an empty View.
	 */
	public static class ProgramAdapter extends ArrayAdapter {

		final Handler mHandler = new Handler();
		private LayoutInflater mInflater;
		private int defaultImage;
		private ImageLoader imageLoader=new ImageLoader();

		public ProgramAdapter(List list, ListView listView, int defaultResource) {
			super(App.act, 0, list);
			this.mInflater = LayoutInflater.from(App.act);
			defaultImage = defaultResource;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Object o = getItem(position);
			View view;

			// Compares exact classes, so a subclass of TCListObject would fall to the last branch.
			if(o.getClass() == TCListObject.class){
				Holder holder;
				TCListObject tlo = (TCListObject) getItem(position);

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.cell_tcobject_doorzichtig, null);

					holder = new Holder();

					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
					holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

					convertView.setTag(holder);
				} else {
					// A recycled view may be a separator whose tag is a TextView; the cast then
					// throws and a fresh cell is inflated.
					try{
						holder = (Holder) convertView.getTag();
					}catch(Exception e){
						convertView = mInflater.inflate(R.layout.cell_tcobject_doorzichtig, null);

						holder = new Holder();

						holder.text = (TextView) convertView.findViewById(R.id.text);
						holder.sub1 = (TextView) convertView.findViewById(R.id.sub1);
						holder.sub2 = (TextView) convertView.findViewById(R.id.sub2);
						holder.icon = (ImageView) convertView.findViewById(R.id.icon);
						holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);

						convertView.setTag(holder);
					}
				}

				// A null field hides its view, and sub2 is also hidden when empty; any exception
				// here is only logged.
				try{
					if(tlo.getText() == null) 
						holder.text.setVisibility(View.GONE);
					else
						holder.text.setText(tlo.getText());

					if(tlo.getSub1() == null)
						holder.sub1.setVisibility(View.GONE);
					else
						holder.sub1.setText(tlo.getSub1());

					if(tlo.getSub2() == null)
						holder.sub2.setVisibility(View.GONE);
					else if(tlo.getSub2().equals(""))
						holder.sub2.setVisibility(View.GONE);
					else
						holder.sub2.setText(tlo.getSub2());

					if(tlo.getImg() == null) 
						holder.icon.setVisibility(View.GONE);
					else
						imageLoader.DisplayImage(tlo.getImg(),holder.icon,defaultImage);

					// The arrow is set both ways, so a recycled cell never keeps the previous
					// row's arrow state.
					if(!tlo.showArrow())
						holder.arrow.setVisibility(View.GONE);
					else
						holder.arrow.setVisibility(View.VISIBLE);
				}catch(Exception e){
					Log.d("MelvoVio", "CRASH class: " + convertView.getTag().getClass());
				}
				view = convertView;
			}
			else if(o.getClass() == String.class){
				if(position == 0) position = 1;

				TextView tv;

				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.separator, null);
					tv = (TextView) convertView.findViewById(R.id.text);

					convertView.setTag(tv);
				} else {
					// The reverse case: a recycled session cell holds a Holder tag, the TextView
					// cast fails, and a separator is inflated.
					try{
						tv = (TextView) convertView.getTag();
					}catch(Exception e){
						convertView = mInflater.inflate(R.layout.separator, null);
						tv = (TextView) convertView.findViewById(R.id.text);

						convertView.setTag(tv);

						if(position > 0){
							Log.d("MelvoVio", "ConvertView fail - this: " + getItem(position).getClass() + "   prev:" + getItem(position-1).getClass());
						}else{
							Log.d("MelvoVio", "ConvertView fail - pos = 0");
						}
					}
				}

				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setText((String) o);
				view = convertView;
			}
			else{
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");
				view = new View(App.act);
			}

			return view;
		}

		private static class Holder {
			TextView text;
			TextView sub1;
			TextView sub2;
			ImageView icon;
			ImageView arrow;
		}
	}
	
}
