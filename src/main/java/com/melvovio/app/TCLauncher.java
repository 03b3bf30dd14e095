/*
 * Shows the app's launcher entries. With exactly one entry it starts that entry's intent and
 * closes itself. Otherwise it splits the entries into pages of nine, each page a grid in a
 * ViewPager, with a row of dots marking the current page. For each page it fills the shared tabs
 * list with that page's entries, then wraps the list in a grid adapter whose cells start the
 * entry's intent when tapped.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TCLauncher extends TCActivity {
	/**
	 * Replaced by fillLauncher each time a page is built; the grid adapter made right after takes
	 * the list as it is at that moment.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	FastImageLoader il;
	private int aantalpages = 0;
	private Activity activity;
	private ViewPagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		il = new FastImageLoader();
		// With no launcherBackground the main view gets a flat colour; otherwise the screen view
		// gets the LO.launcher drawable.
		if(LO.launcherBackground==null)
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		else
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		
		UI.setTitle("img");

			// Kept as a double so dividing by 9 keeps the fraction used for rounding up.
			double j = DB.getSize("launchers", "appid", App.id);
			if(j==1){
				TCObject launcher = DB.getObject("launchers", "appid", App.id);
				Intent intent = LauncherUtil.getIntent(launcher);
				startActivity(intent);
				finish();
			}  else {
				// 9 launchers per page; round the page count up
				double k = j/9;
				// The digits after the decimal point decide the round-up: 20 entries give k =
				// 2.222…, q > 0, so 3 pages; 18 give "2.0", q = 0, so 2 pages; 0 entries give no
				// pages.
				long q = Long.parseLong((k+"").split("\\.")[1]);
				aantalpages = (int) k;
				if(q>0)
					aantalpages++;
				
				activity = this;
				// The header is hidden only in paged mode.
				findViewById(R.id.header).setVisibility(View.GONE);
				awesomeAdapter = new ViewPagerAdapter();
				awesomePager = (ViewPager)findViewById(R.id.viewerpager);
				awesomePager.setAdapter(awesomeAdapter);
				awesomePager.setOnPageChangeListener(new MyPageChangeListener());
				
			Internet.synchConferencebag(null);
			}
	}

	/**
	 * Fills tabs with entries page*9 through page*9+8 of the list, for example 9 to 17 for page 1.
	 * The "+0" sorts order_value as a number. Entries whose intent is null are skipped, so a page
	 * can hold fewer than nine items.
	 */
	private void fillLauncher(int page) {
		
		 tabs = new ArrayList<TCLauncherItem>();
		 List<TCObject> list = DB.getListFromDb("launchers", "appid", App.id,"order_value +0 ASC");

			 for(int ii = page*9;ii < list.size() && ii<(page+1)*9;ii++) {
				 TCObject tco = list.get(ii);
				 Intent i = LauncherUtil.getIntent(tco);
				 String id = tco.get("moduletypeid");				 
				 if(i!=null) {
					 String url = "";
					 int resid = R.drawable.icon;
					 // Row fields are passed on to the started screen as extras; the title is
					 // upper-cased, and groupid becomes "parentid".
					 i.putExtra("appid", App.id);
					 if(tco.get("displaytype")!=null) 
						 i.putExtra("displaytype", tco.get("displaytype"));
					 if(tco.get("tag")!=null) 
						 i.putExtra("tag", tco.get("tag"));
					 if(tco.get("title")!=null) 
						 i.putExtra("title", tco.get("title").toUpperCase());
					 if(tco.get("url")!=null) 
						 i.putExtra("url", tco.get("url"));
					 if(tco.get("groupid")!=null) 
						 i.putExtra("parentid", tco.get("groupid"));
					 
					 if(tco.get("icon")!=null) {
						 String u = tco.get("icon");
						 if(u.contains("http://"))
							 url = u;
						 else if(u.contains("upload"))
							 url = "http://files.example/"+u;
						 else if (url.equals("")) {
							 try {
								 resid = getResources().getIdentifier(u, "drawable", "com.melvovio.app");
							 } catch (Exception e) {
							 }
						 }
					 }
                      // An empty url tells the grid cell to show the drawable id instead.
                      tabs.add(new TCLauncherItem(tco.get("title"), url, resid, i));

				 }
			 }
		
	}
	
	/**
	 * Button handler that opens the sponsor page in the Webview screen.
	 */
	public void sponsor(View v){
		Intent i = new Intent(this, Webview.class);
		i.putExtra("url", "http://short.example/sponsorsite");
		startActivity(i);
	}
	public void share(View v){
		
	}
	
	
	/**
	 * One grid cell: a label, a remote icon URL or a drawable id, and the intent that a tap
	 * starts.
	 */
	private class TCLauncherItem {
		private String text;
		private int defaulticon;
		private String iconurl;
		private Intent intent;
		public TCLauncherItem(String text, Integer resourceid, Intent intent) {
			this.text = text;
			this.defaulticon = resourceid;
			this.intent = intent;
		}
		public TCLauncherItem(String text, String iconurl, int defaulticon, Intent intent) {
			this.text = text;
			this.iconurl = iconurl;
			this.intent = intent;
			this.defaulticon = defaulticon;
		}
		public String getText() {
			return text;
		}
		public String getIconurl() {
			return iconurl;
		}
		public Intent getIntent() {
			return intent;
		}		
	}
	
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
		public TCLauncherAdapter() {
			super(TCLauncher.this, 0, tabs);
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			final TCLauncherItem t = getItem(position);
				convertView = inflater.inflate(R.layout.cell_launcher, null);
			convertView.findViewById(R.id.icon).setMinimumWidth(150);
			convertView.findViewById(R.id.icon).setMinimumHeight(150);
			if(t.getIconurl().equals("")) {
				((ImageView)convertView.findViewById(R.id.icon)).setImageResource(t.defaulticon);
			} else {
				il.DisplayImage(t.getIconurl(), (ImageView)convertView.findViewById(R.id.icon));
			}
			
			
			TextView tv = ((TextView) convertView.findViewById(R.id.text));
			tv.setText(t.getText());
			tv.setTextColor(LO.launcherTextColor);
			
						
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// A failing start is only printed, so a bad entry leaves the launcher
						// open.
						startActivity(t.getIntent());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			
			
			return convertView;
		}
		/**
		 * With every item disabled, taps go only to each cell's own listener.
		 */
		@Override
		public boolean isEnabled(int position) {
			return false;
		}
		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
	
	private class ViewPagerAdapter extends PagerAdapter {
	    @Override
	    public int getCount() {
	        return aantalpages;
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	        ViewPager viewPager = ((ViewPager) collection);
	        View view = activity.getLayoutInflater().inflate(R.layout.tclauncher, null);
	        // The dot row lives in the activity's layout, not in the inflated page.
	        LinearLayout lin = ((LinearLayout) findViewById(R.id.pager));
	    	if(aantalpages == 1) {
	    		lin.setVisibility(View.GONE);
	    	} else {
	    		lin.removeAllViews();
	    		for(int i=0;i<aantalpages;i++){
	    			ImageView temp = new ImageView(TCLauncher.this);
	    			if(i==0)
	    				temp.setImageResource(R.drawable.pager_sel_paars);
	    			else 
	    				temp.setImageResource(R.drawable.pager_def_paars);
	    		lin.addView(temp);
	    		}
	    	}

	    	fillLauncher(position);
	    	TCLauncherAdapter tadapter = new TCLauncherAdapter();
			GridView gv = ((GridView) view.findViewById(R.id.grid));
			gv.setAdapter(tadapter);
	        viewPager.addView(view);
	    	
	        return view;
	    }

	    @Override
	    public void destroyItem(View collection, int position, Object object) {
	        ViewPager viewPager = (ViewPager) collection;
	        View view = (View) object;
	        viewPager.removeView(view);
	    }

	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        // Each page view is its own key object, so identity decides the match.
	        View _view = (View) object;
	        return view == _view;
	    }

	    @Override
	    public Parcelable saveState() {
	        // No state is saved, so pages are rebuilt from the database.
	        return null;
	    }

	    @Override
	    public void finishUpdate(View container) {
	    }

		
		@Override
	    public void startUpdate(View container) {
	    }

	    @Override
	    public void restoreState(Parcelable state, ClassLoader loader) {
	    }
	}

	
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
	    	LinearLayout lin = ((LinearLayout) findViewById(R.id.pager));
    		lin.removeAllViews();
    		for(int i=0;i<aantalpages;i++){
    			ImageView temp = new ImageView(TCLauncher.this);
    			if(i==position)
    				temp.setImageResource(R.drawable.pager_sel_paars);
    			else 
    				temp.setImageResource(R.drawable.pager_def_paars);
    		lin.addView(temp);
    		}
		}
	}
}
