/*
 * Shows an event's home screen: a sponsor image area, a paged grid of launcher tiles read from the
 * local database, favorite and share buttons, and an update notice. onCreate first sets up the
 * sponsor rotation, then either opens the event's only launcher directly and finishes, or works
 * out the page count and attaches ViewPagerAdapter. Each page's instantiateItem calls
 * fillLauncher, which refills the shared tabs list, and then builds a TCLauncherAdapter over that
 * list, so the fill has to happen before the adapter is made. MyPageChangeListener and
 * instantiateItem both redraw the page-dot indicator from aantalpages.
 */
package com.melvovio.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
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
import com.melvovio.app.modules.PersonalProgram;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.FB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherEvent extends FBActivity{
	private ViewPagerAdapter awesomeAdapter;
	private ViewPager awesomePager;
	
	FastImageLoader il;
	TCObject current;
	/**
	 * Replaced by fillLauncher for each page; a TCLauncherAdapter holds whatever list is here when
	 * it is constructed.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherEvent.TCLauncherItem>();
	
	boolean mapurl;
	/**
	 * Kept only in this field; it starts false on each onCreate and is flipped by star().
	 */
	boolean favorite = false;
	/**
	 * Page count for the launcher grid at nine tiles per page; set in onCreate and read by the
	 * pager adapter and the dot indicators.
	 */
	private int aantalpages = 0;
	/**
	 * Defaults to the app-wide current event and is replaced by an "eventid" intent extra when one
	 * is present.
	 */
	String eventid = App.curEventId;
	private Activity activity;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so its views already exist when the
		// superclass's onCreate runs.
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		
		if (getIntent().hasExtra("title"))
			UI.setTitle(getIntent().getStringExtra("title"));
		else
			UI.setTitle("img");
		// the title bar's heart (star) and share buttons are this home screen's
		UI.show(R.id.star);
		UI.show(R.id.btn_share);
		
		if(getIntent().hasExtra("eventid")) eventid = getIntent().getStringExtra("eventid");
		
		List<TCObject> ads = DB.getListFromDb("ad", "eventid", eventid, "order_value");
		
		if(ads.size()>1){
			UI.show(R.id.sponsor);
			timers = new ArrayList<CountDownTimer>();
			TCObject start = new TCObject();
			start.vars.put("time", "0");
			start.vars.put("name", "start");
			start.vars.put("image", "dummy");
			
			// A "start" entry with time 0 goes in front of the real ads, and its timer fires
			// first.
			ads.add(0, start);
			
			int count = 0;
			for(TCObject tco : ads){
				if(tco.has("image"))
					count++;
			}
			final int fincount = count;
			final ImageView iv = (ImageView) findViewById(R.id.sponsor); 
			// Each timer shows the ad after its own entry and then starts that ad's timer. With
			// two database ads and images on all three entries, fincount is 3: timer 0 goes to 1,
			// timer 1 to 2, and timer 2 wraps to 0. The start entry leaves the image as it is, and
			// its 1 ms timer moves straight on to ad 1.
			for(int ii=0;ii<ads.size();ii++){
				int temp = ii+1;
				if(ii+1>=fincount) temp = 0;
				
				final int next = temp;
				
				final TCObject nextAd = ads.get(next);
				// The ad's "time" is in seconds and becomes the timer length in milliseconds. A
				// zero becomes 1 ms, so the start entry fires almost at once.
				long time = Long.parseLong(ads.get(ii).get("time"))*1000;
				if(time==0) time = 1;
				
				timers.add(new CountDownTimer(time, time) {
					
					@Override
					public void onTick(long millisUntilFinished) {}

					@Override
					public void onFinish() {
						if(!nextAd.get("name").equals("start"))
							iv.setImageBitmap(new FastImageLoader().getBitmap(nextAd.get("image")));
						
						iv.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(nextAd.has("website"))
									Actions.openWebview(nextAd.get("website"));
							}
						});
						
						// Each finished timer starts the next one, so the ads cycle until onDestroy
						// cancels them. A failure to start the next timer is swallowed.
						try{timers.get(next).start();}catch(Exception e){}
					}
				});
				
				
				
			}
			// Only the first timer is started here; every later one is started from the onFinish
			// of the timer before it.
			timers.get(0).start();
			
		}else if(ads.size()==1){
			// A single ad is shown without any rotation, and tapping it opens its website if it
			// has one.
			UI.show(R.id.sponsor);
			final ImageView iv = (ImageView) findViewById(R.id.sponsor);
			final TCObject ad = ads.get(0);

			iv.setImageBitmap(new FastImageLoader().getBitmap(ad.get("image")));
			iv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(ad.has("website"))
						Actions.openWebview(ad.get("website"));
					
				}
			});
		}
		current = DB.getObject("events", "id", eventid);
		
		il = new FastImageLoader();
		
		findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		
		// With no launcher background image, the main view gets a plain color; otherwise the
		// screen view gets the drawable.
		if(LO.launcherBackground==null){
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		}else{
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		}
		
		// quotes are doubled so the event id stays inside the SQL string literal
		List<TCObject> list = DB.getQueryFromDb("SELECT moduletypeid, displaytype FROM launchers WHERE eventid=='"+String.valueOf(eventid).replace("'", "''")+"'");

		// A single launcher entry that has a module opens it directly, and this screen finishes
		// instead of showing a grid.
		double itemCount = list.size();
		
		//		Als we maar 1 item hebben moet die gelijk opengaan.
		Intent i = itemCount==1 ? LauncherUtil.getIntent(list.get(0)) : null;
		if(i!=null){
			startActivity(i);
			finish();
		}else{
			
			// Entries with module type 29 or 40 don't get a tile, so they are left out of the page
			// count, just as fillLauncher drops them.
			for(TCObject of : list){
				if(of.get("moduletypeid").equals("29")) itemCount--;
				if(of.get("moduletypeid").equals("40")) itemCount--;
			}
			
			double dbSize = DB.getSize("launchers", "moduletypeid == '5' AND eventid",eventid);
			
			
			double pages = itemCount/9;
			
			// The digits after the decimal point in the page quotient tell whether a partial page
			// is left over. With 10 tiles, 10/9 prints as "1.111…", the fraction is non-zero, and
			// there are 2 pages. With 9 tiles, "1.0" gives exactly 1 page.
			long rest = Long.parseLong((pages+"").split("\\.")[1]);
			
			aantalpages = (int) pages; 
			
			if(rest>0) aantalpages++;

			
			activity = TCLauncherEvent.this;
			
			findViewById(R.id.header).setVisibility(View.GONE);

			awesomeAdapter = new ViewPagerAdapter();
			awesomePager = (ViewPager) findViewById(R.id.viewerpager);
			awesomePager.setAdapter(awesomeAdapter);
			awesomePager.setOnPageChangeListener(new MyPageChangeListener());

			// Shows the update box if any app version row is newer than the installed version. Any
			// exception here is swallowed, so the launcher still appears.
			try {
				PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				String version = pinfo.versionName;
				List<TCObject> versionlist = DB.getListFromDb("appversion", "appid", App.id);
				
				boolean update = false;
				String descriptions = "";
				List<String> newids = new ArrayList<String>();
				for (TCObject tco : versionlist) {

					if(updateVersion(version, tco.get("androidversion"))){
						update = true;

						descriptions+=tco.get("androiddescription")+"\n";
						newids.add(tco.get("androidversion"));

					}
				}
				
				if(update){
					
					UI.show(R.id.updatebox);
					((TextView)findViewById(R.id.updatetext)).setText(getString(R.string.updateavailable).replace("%appname", getString(R.string.app_name)));
				}
				
			} catch (Exception e) {}
			
			
			
			Internet.synchConferencebag(confhandler);
		}

	}
	
	/**
	 * Opens the store details page for this app's package and closes the home screen.
	 */
	public void updateapp(View v){
		Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(intent);
		finish();
	}
	
	
	/**
	 * This returns true when the db version is newer than the device version. The shared
	 * components are compared from the left, and the first that differs decides, so "1.9" is newer
	 * than "1.2" but older than "2.0". With all shared components equal, "1.2.1" is newer than
	 * "1.2" because it is longer. A non-numeric component gives false.
	 */
	public boolean updateVersion(String device, String db){
		
		
		try{
			String[] versDevice = device.split("\\."); 
			String[] versDB = db.split("\\.");
			// Only as many components as the shorter version has are compared; the longer-version
			// rule after the loop handles the rest.
			int len = versDB.length <= versDevice.length ? versDB.length : versDevice.length;
			
			for(int i=0; i<len; i++){
				if(Integer.parseInt(versDB[i]) > Integer.parseInt(versDevice[i]))
					return true;
				if(Integer.parseInt(versDB[i]) < Integer.parseInt(versDevice[i]))
					return false;
			}
			if(versDB.length > versDevice.length)
				return true;
		}catch (Exception e) {
			return false;
		}
		return false;	
		
	
	}
	
	
	@Override
	public void onResume(){
		super.onResume();
		
	}
	
	
	/**
	 * Builds the tiles for one page. It loads all launchers for the event in numeric order_value
	 * order, then takes list positions position*9 up to position*9+8; for example, page 1 covers
	 * indices 9 to 17.
	 */
	private void fillLauncher(int position){
		tabs = new ArrayList<TCLauncherItem>();		
		
		List<TCObject> list = DB.getListFromDb("launchers", "eventid", eventid, "order_value +0 ASC");

		
		// Only the last entry with module type 29 and the last with type 40 are removed here.
		// Removing them moves later entries forward, so the page slices line up with the count
		// made in onCreate.
		TCObject ad = null;
		for(TCObject des : list){
			if(des.get("moduletypeid").equals("29")) ad = des;
		}
		if(ad != null) list.remove(ad);
		
		TCObject speaker = null;
		for(TCObject des : list){
			if(des.get("moduletypeid").equals("40")) speaker = des;
		}
		if(speaker != null) list.remove(speaker);
		
		for(int ii=(position)*9;ii<list.size();ii++)
		{
			if(ii>=(position+1)*9) break;
			TCObject tco = list.get(ii);
			
			// Any type-40 entry still in the list is skipped, and so is an entry for which
			// LauncherUtil gives no intent. Such skips can leave a page with fewer than nine
			// tiles.
			if(tco.get("moduletypeid").equals("40")) continue;
			Intent loclauncher = LauncherUtil.getIntent(tco);
			
			if(loclauncher==null) continue;
			String iconurl = "";
			int resid = R.drawable.icon;

			// These are the same extras the list launcher adds, but here the event id comes from
			// this screen and not from the app-wide current event.
			if(tco.get("displaytype")!=null) loclauncher.putExtra("displaytype", tco.get("displaytype"));
			if(tco.get("tag")!=null) loclauncher.putExtra("tag", tco.get("tag"));
			if(tco.get("title")!=null) loclauncher.putExtra("title", tco.get("title").toUpperCase());
			if(tco.get("url")!=null) loclauncher.putExtra("url", tco.get("url"));
			loclauncher.putExtra("eventid",eventid);
			if(tco.get("groupid")!=null) loclauncher.putExtra("parentid", tco.get("groupid"));
			
			if(tco.get("icon")!=null)
			{
				String icon = tco.get("icon");
				if(icon.contains("http://"))
				{
					iconurl = icon;
				} else if(icon.contains("upload")){
					iconurl = "http://admin.appvendor.example/"+icon;
				}else{
					//else, local images
					try {
						resid = getResources().getIdentifier(icon, "drawable", "com.melvovio.app");
					} catch (Exception e) {}
				}
			}
			
			tabs.add(new TCLauncherItem(tco.get("title"), iconurl,resid, loclauncher));
		}
	}

	/**
	 * Holds one grid tile: its label, a remote icon URL (empty when a local drawable is used), the
	 * fallback drawable id, and the intent to start.
	 */
	private class TCLauncherItem {

		public TCLauncherItem(String text, Integer defaulticon,
				Intent intent) {
			super();
			this.text = text;
			this.defaulticon = defaulticon;
			this.intent = intent;
		}

		/**
		 * fillLauncher uses this constructor and always passes a non-null iconurl, which the
		 * adapter's equals("") check depends on.
		 */
		public TCLauncherItem(String text, String iconurl,
				int defaulticon, Intent intent) {
			super();
			this.text = text;
			this.iconurl = iconurl;
			this.intent = intent;
			this.defaulticon = defaulticon;
		}

		private String text;
		private String iconurl;
		private Intent intent;
		private int defaulticon;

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

	
	public void sponsor(View v){
		Intent i = new Intent(TCLauncherEvent.this,Webview.class);
		i.putExtra("url", "http://short.example/sponsorsite");
		startActivity(i);

	}
	public void share(View v){
		authorize();
	}
	
	/**
	 * Toggles the event's favorite state. Removing a favorite needs no confirmation. Adding one
	 * writes the row, swaps the heart icon, and shows a dialog whose negative button opens the
	 * favorites program.
	 */
	public void star(View v){
		ImageView img = (ImageView) v;
		
		
		if(favorite){
			img.setImageResource(R.drawable.heart_remove);
			favorite=false;
			
			DB.remove("favorites", "eventid", eventid);
			
		}else
		{
			
			// The dialog is built on App.act, not on this activity.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act);
			alertbox.setTitle(App.act.getString(R.string.favo_title));

			// set a message
			alertbox.setMessage(App.act.getString(R.string.addevent));
			alertbox.setPositiveButton(App.act.getString(R.string.favo_pos), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
				}
			});

			alertbox.setNegativeButton(App.act.getString(R.string.event_show), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					//go to bookmarks
					Intent i = new Intent(App.act, PersonalProgram.class);
					i.putExtra("title","Favorites");
					App.act.startActivity(i);
				}
			});


			// show it
			alertbox.show();
			
			img.setImageResource(R.drawable.heart_add);
			favorite=true;

			DB.write("favorites","eventid",eventid);
		}
		

	}
	
	//Facebook delegate
	@Override
	public void onAuthorize() {
		FB.shareDialog(facebook, getString(R.string.mobilewebsite));
	}
	
	
	/**
	 * Going back from any page after the first scrolls to page 0; only on page 0 does back leave
	 * the screen.
	 */
	public void onBackPressed() {
		if(awesomePager.getCurrentItem()>0)
			awesomePager.setCurrentItem(0, true);
		else
			super.onBackPressed();
	}
	
	
	/**
	 * Feeds the grid from the tabs list as it was when the adapter was constructed.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem>{

		public TCLauncherAdapter() {
			super(TCLauncherEvent.this, 0, tabs);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater inflater = getLayoutInflater();
			final TCLauncherItem t = getItem(position);
			// A new cell is inflated for each position, and convertView is not reused.
			View rowView = inflater.inflate(R.layout.cell_launcher, null);

			rowView.findViewById(R.id.icon).setMinimumWidth(150);
			rowView.findViewById(R.id.icon).setMinimumHeight(150);
			// An empty icon URL means a local drawable id was chosen; otherwise the image is
			// loaded from the URL.
			if(t.getIconurl().equals("")){
				((ImageView)rowView.findViewById(R.id.icon)).setImageResource(t.defaulticon);


			} else {
				il.DisplayImage(t.getIconurl(), (ImageView)rowView.findViewById(R.id.icon));
			}

			TextView tv = (TextView)rowView.findViewById(R.id.text);
			tv.setText(t.getText());
			tv.setTextColor(LO.launcherTextColor);

			// The click listener on the cell opens the tile. The grid's own item selection is
			// turned off by the two overrides below.
			rowView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					try{
						startActivity(t.getIntent());
					}catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			

			return rowView;
		}
		@Override
		public boolean isEnabled(int position) {
			return false;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}
	}
	
	/**
	 * Redraws the dot indicator so that the selected page's dot uses the selected image.
	 */
	private class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {

	    @Override
	    public void onPageSelected(final int position) {
	    	LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
	    	
	    	lin.removeAllViews();
	    	for(int i=0; i<aantalpages; i++){
	    		ImageView temp = new ImageView(TCLauncherEvent.this);
	    		if(i==position){
	    			temp.setImageResource(R.drawable.pager_sel_paars);

	    		}else{
	    			temp.setImageResource(R.drawable.pager_def_paars);
	    		}
	    		
	    		lin.addView(temp);
	    		
	    	}
	    }
	    
	}
	
	/**
	 * Creates one grid page per position; getCount returns aantalpages.
	 */
	private class ViewPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return  aantalpages;      
		}

		@Override
		public Object instantiateItem(View collection, int position)
		{
			ViewPager viewPager = ((ViewPager)collection);
			View view = activity.getLayoutInflater().inflate(R.layout.tclauncher, null);

			// The indicator is hidden for a single page. Otherwise it is rebuilt with the first
			// dot selected each time a page is instantiated, which can briefly differ from the
			// current page until the next page change redraws it.
			LinearLayout lin = (LinearLayout) findViewById(R.id.pager);
			if(aantalpages==1)
				lin.setVisibility(View.GONE);
			else{
				lin.removeAllViews();

				for(int i=0; i<aantalpages; i++){
					ImageView temp = new ImageView(TCLauncherEvent.this);
					if(i==0){
						temp.setImageResource(R.drawable.pager_sel_paars);
					}else{
						temp.setImageResource(R.drawable.pager_def_paars);
					}
					lin.addView(temp);
				}
			}


			// fillLauncher has to run before the adapter is built, since the adapter takes the
			// tabs list that fillLauncher has just replaced.
			fillLauncher(position);
			
			GridView grid = (GridView)view.findViewById(R.id.grid);
			grid.setAdapter(new TCLauncherAdapter());
			viewPager.addView(view);
			return view;
		}

		/**
		 * Removes the page view that instantiateItem added, so pages outside the pager's kept
		 * range are dropped.
		 */
		@Override
		public void destroyItem(View collection, int position, Object object) {
			ViewPager viewPager = ((ViewPager)collection);
			View view = (View) object;
			viewPager.removeView(view);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			View _view = (View)object;
			return (view == _view);
		}

		@Override
		public void finishUpdate(View container) {}
		@Override
		public Parcelable saveState() {return null;}
		@Override
		public void startUpdate(View container) {}
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {}
	}
	
	
}
