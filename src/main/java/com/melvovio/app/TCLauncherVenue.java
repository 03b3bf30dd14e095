/*
 * Shows the launcher grid for the current venue, App.curVenueId, in pages of nine with a dot
 * indicator, and cycles the venue's sponsor images. onCreate starts a chain of ad timers, which
 * onDestroy cancels. onResume either opens the venue's only launcher directly or counts the pages
 * and installs the pager. Each page the pager instantiates refills tabs through fillLauncher and
 * builds a grid adapter over that list. The page listener and the adapter both redraw the
 * indicator dots in the pager layout.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherVenue extends TCActivity {

	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	private ViewPager awesomePager;
    private ViewPagerAdapter awesomeAdapter;
    private int aantalpages = 0;
    private Activity activity;
    /**
     * Set in onResume, which also installs the pager, so it exists before any grid cell asks it to
     * load an icon.
     */
    FastImageLoader il;
    
    TCObject current;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);

		List<TCObject> s = DB.getListFromDb("ad", "venueid", App.curVenueId, "order_value");
		// The sponsor view is left untouched when the venue has no ads.
		if(s.size()>0){
			UI.show(R.id.sponsor);
			
			timers = new ArrayList<CountDownTimer>();
			// Only ads with an image are counted; this count, not the ad total, decides where the
			// timer chain wraps.
			int count = 0;
			for(TCObject o : s){
				if(o.has("image")) count++;
			}
			final int fincount = count;
			final ImageView iv = (ImageView) findViewById(R.id.sponsor);
			
			for(int i = 0 ;i<s.size(); i++){
				final int temp = i;
				final TCObject o = s.get(i);
				// Each ad's time field is its interval in seconds. On finishing, the timer shows
				// its own ad's image and starts the next one, wrapping to the first once the next
				// index equals the image count: three ads with images run 0, 1, 2, 0. Any failure
				// in the hand-over is swallowed.
				timers.add(new CountDownTimer(Long.parseLong(o.get("time")) * 1000, Long.parseLong(o.get("time")) * 1000) {
					public void onTick(long millisUntilFinished) {}
					public void onFinish() {
						iv.setImageBitmap(new FastImageLoader().getBitmap(o.get("image")));
						try{
							if(temp + 1 == fincount){
								timers.get(0).start();
							}else
								timers.get(temp + 1).start();
						}catch(Exception e){}
					}
				});
			}
			// Only the first timer is started, and this code sets no image until it finishes.
			timers.get(0).start();
		}
		
	}

	@Override
	protected void onDestroy() {
		// The ad timers start each other in a loop, so they are cancelled with the screen.
		if(timers != null) for(CountDownTimer t : timers) t.cancel();
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		current = DB.getObject("venues", "id", App.curVenueId);
		
		il = new FastImageLoader();
		
		if(LO.launcherBackground == null){
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		}else{
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		}
		UI.setTitle("img");
		// Counts every launcher row for the venue, including rows that fillLauncher later skips
		// for having no intent.
		double j = DB.getSize("launchers", "venueid", App.curVenueId);
		// When a venue has exactly one launcher and it has a module, that module opens straight
		// away and this screen closes, so the user never sees a one-item grid.
		Intent intent = j==1 ? LauncherUtil.getIntent(DB.getObject("launchers", "venueid", App.curVenueId)) : null;
		if(intent!=null){ //maar 1 item voor deze venue, dus openen
			startActivity(intent);
			finish();
		}else{
			// Rounds up to whole pages from the fractional digits of the decimal text: 10
			// launchers give 1.111…, so 2 pages; 9 give "1.0" and stay 1.
			double k = (j)/(9D);
			long q = Long.parseLong((""+k).split("\\.")[1]);
			k = (int)k;
			aantalpages = (int) k;
			if(q>0)
				aantalpages++;
			// Kept so the pager adapter can reach the layout inflater.
			activity = this;

			
			findViewById(R.id.header).setVisibility(View.GONE); //header weghalen
			
			awesomeAdapter = new ViewPagerAdapter();
	        awesomePager = (ViewPager) findViewById(R.id.viewerpager);

	        awesomePager.setAdapter(awesomeAdapter);
	        // Runs on every resume, so a fresh adapter and listener replace the earlier ones.
	        awesomePager.setOnPageChangeListener(new MyPageChangeListener());
		}
	}
	
	/**
	 * Fills tabs with the launchers at list positions page*9 to page*9+8; rows with no intent are
	 * skipped inside that range, so such a page shows fewer than nine cells.
	 */
	private void fillLauncher(int page){
		tabs = new ArrayList<TCLauncherItem>();
		List<TCObject> list = DB.getListFromDb("launchers", "venueid", App.curVenueId, "order_value +0 ASC");
		for(int ii = page * 9 ; ii < list.size() && ii < (page + 1) * 9; ii++){
			TCObject tco = list.get(ii);
			
			Intent i = LauncherUtil.getIntent(tco);
			
			if(i != null){
				String url = "";
				int resid = R.drawable.icon;
				
				// Copies the launcher's optional fields onto the intent, with the title in upper
				// case and groupid under the parentid key, and always adds the venue id.
				if(tco.get("displaytype") != null)
					i.putExtra("displaytype", tco.get("displaytype"));
				if(tco.get("tag") != null)
					i.putExtra("tag", tco.get("tag"));
				if(tco.get("title") != null)
					i.putExtra("title", tco.get("title").toUpperCase());
				if(tco.get("url") != null)
					i.putExtra("url", tco.get("url"));
				if(tco.get("groupid") != null)
					i.putExtra("parentid", tco.get("groupid"));
				i.putExtra("venueid", App.curVenueId);
				
				// Icon text containing the http scheme is a URL, text containing upload gets the
				// upload host prefixed, and any other text is looked up as a drawable name whose
				// id replaces the default.
				if(tco.get("icon") !=null){
					String u = tco.get("icon");
					if(u.contains("http://")){
						url = u;
					}else if (u.contains("upload")){
						url = "http://upload.melvovio.com/" + u;
					} else {
						try{
							resid = getResources().getIdentifier(u, "drawable", "com.melvovio.app");
						}catch(Exception e){}
					}
				}
				
				tabs.add(new TCLauncherItem(tco.get("title"), url, resid, i));
			}
		}
	}
	
	/**
	 * Filled in onCreate only when the venue has ads, which is why onDestroy checks it for null.
	 */
	private List<CountDownTimer> timers;
	
	/**
	 * Adapter over the tabs list current at construction, so instantiateItem must call
	 * fillLauncher first. Items report disabled, which leaves clicks to each cell's own listener,
	 * and that listener starts the item's intent.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {

	    public TCLauncherAdapter() {
	        super(TCLauncherVenue.this, 0, tabs);
	    }
	    
	    @Override
		public boolean isEnabled(int position) {
		    return false;
		}
	    
	    @Override
		public boolean areAllItemsEnabled(){
	    	return false;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater inflater = getLayoutInflater();
	    	
	    	final TCLauncherItem t = getItem(position);
	    	View rowView = inflater.inflate(R.layout.cell_launcher, null);
	    	
	    	rowView.findViewById(R.id.icon).setMinimumWidth(150);
	    	rowView.findViewById(R.id.icon).setMinimumHeight(150);
	    	
	    	// An empty URL means a drawable name was resolved, so the resource id is shown.
	    	if(t.getIconurl().equals("")){
	    		((ImageView)rowView.findViewById(R.id.icon)).setImageResource(t.defaulticon);
			} else {
				il.DisplayImage(t.getIconurl(), (ImageView)rowView.findViewById(R.id.icon));
			}
	    	
	    	TextView tv = (TextView) rowView.findViewById(R.id.text);
	    	
	    	tv.setText(t.getText());
	    	tv.setTextColor(LO.launcherTextColor);
	    	
	    	rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						Intent intent = t.getIntent();
						startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	    	
	    	return rowView;
	    }
	}
	
	/**
	 * Holds a cell's caption, icon URL, fallback drawable id and the intent a tap starts;
	 * fillLauncher uses the four-argument constructor.
	 */
	private class TCLauncherItem{
		private String text;
		private String iconurl;
		private int defaulticon;
		private Intent intent;
		
		public TCLauncherItem(String text, Integer resourceid, Intent intent) {
			this.text = text;
			this.defaulticon = resourceid;
			this.intent = intent;
			
		}
		public TCLauncherItem(String text, String iconurl, int resource, Intent intent) {
			this.text = text;
			this.iconurl = iconurl;
			this.intent = intent;
			this.defaulticon = resource;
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
	
	public void share(View v){
		
	}

	/**
	 * Redraws the indicator with one dot per page, using the selected drawable for the dot at the
	 * selected position.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			
			LinearLayout lin = (LinearLayout)findViewById(R.id.pager);
			
			lin.removeAllViews();
			for(int i = 0; i < aantalpages; i++){
				ImageView temp = new ImageView(TCLauncherVenue.this);
				if(i == position){
					temp.setImageResource(R.drawable.pager_sel_paars);
				}
				else{
					
					temp.setImageResource(R.drawable.pager_def_paars);
				}
				lin.addView(temp);
			}
		}
	}
	private class ViewPagerAdapter extends PagerAdapter {
	    @Override
	    public int getCount() {
	        return aantalpages;
	    }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        View _view = (View) arg1;
	        return arg0 == _view;
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	        ViewPager viewPager = (ViewPager) collection;
	        
	        View view = activity.getLayoutInflater().inflate(R.layout.tclauncher, null);

	        // With a single page the indicator is hidden; otherwise it is rebuilt with the first
	        // dot selected each time a page is instantiated.
	        LinearLayout lin = (LinearLayout)findViewById(R.id.pager);
	        if(aantalpages==1){
	        	lin.setVisibility(View.GONE);
	        }else{
		        lin.removeAllViews();
		        for(int i = 0; i < aantalpages; i++){
		        	ImageView temp = new ImageView(TCLauncherVenue.this);
		        	if(i == 0){
		        		temp.setImageResource(R.drawable.pager_sel_paars);
		        	}else {
		        		temp.setImageResource(R.drawable.pager_def_paars);
					}
		        	lin.addView(temp);
				}
	        }
	        
	        // tabs must hold this page's items before the grid adapter below takes the list.
	        fillLauncher(position);

	        final GridView grid = (GridView)view.findViewById(R.id.grid);
	        grid.setAdapter(new TCLauncherAdapter());

	        // Added to the pager and returned as the key that isViewFromObject compares by
	        // identity.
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
	    public void finishUpdate(View arg0) {

	    }

	    @Override
	    public Parcelable saveState() {
	        return null;
	    }

	    @Override
	    public void restoreState(Parcelable arg0, ClassLoader arg1) {

	    }

	    @Override
	    public void startUpdate(View arg0) {

	    }

	}
}
