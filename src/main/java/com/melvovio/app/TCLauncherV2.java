/*
 * Shows a paged launcher grid for an app, venue or event, with an ad banner above it. onCreate
 * picks the scope from the intent extras into type and typeid, and showAds, fill and each pager
 * page all query the database with that pair. fill works out the page count from the launchers
 * that resolve to an intent. For each page the pager asks for, fillLauncher rebuilds tabs with
 * that page's nine items, and a new TCLauncherAdapter is made over that list. When there are
 * several ads, a chain of CountDownTimers rotates them with slide animations.
 */
package com.melvovio.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCLauncherItem;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.imageloader.ImageLoader;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.views.ResizableImageView;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.List;

public class TCLauncherV2 extends TCActivity {

	/**
	 * Replaced, not cleared, by fillLauncher for each page; each TCLauncherAdapter keeps the list
	 * that was current when it was built, so pages already shown keep their own items.
	 */
	List<TCLauncherItem> tabs = new ArrayList<TCLauncherItem>();
	TranslateAnimation slidein, slideout;
	FastImageLoader fil = new FastImageLoader();
	ImageLoader il = new ImageLoader();
	String type, typeid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.viewpager);
		super.onCreate(savedInstanceState);
		
		TCAnalytics.log(this, "/App/" + App.id + "/launcher", "1");
		if(DB.isNull()) DB.openDataBase();
		
		// Both slides cover the full display width in 500 ms: slidein enters from the right edge,
		// and slideout leaves to the left and, with fill-after, stays off screen once done.
		slidein = new TranslateAnimation(getWindowManager().getDefaultDisplay().getWidth(), 0, 0, 0);
		slideout = new TranslateAnimation(0, -getWindowManager().getDefaultDisplay().getWidth(), 0, 0);
		slidein.setDuration(500);
		slideout.setDuration(500);
		slideout.setFillAfter(true);
		
		// Precedence: a venueid extra wins over eventid, and without either the whole app's rows
		// are used.
		if(getIntent().hasExtra("venueid")){ // tab van specifieke locatie openen
			type = "venueid";
			typeid = getIntent().getStringExtra("venueid");
		}else if(getIntent().hasExtra("eventid")){
			type = "eventid";
			typeid = getIntent().getStringExtra("eventid");
		} else {
			type = "appid";
			typeid = App.id;
		}

		showAds();
		
		fill();
	}
	
	/**
	 * Pairs an ad's image view with its display timer and the container it appears in; show and
	 * hide add and remove the view, printing rather than throwing any failure, such as adding a
	 * view that already has a parent.
	 */
	private class Ad{
		public CountDownTimer timer;
		public ImageView imageview;
		public ViewGroup parent;
		public Ad(CountDownTimer t, ImageView i, ViewGroup p) {
			this.timer = t;
			this.imageview = i;
			this.parent = p;
		}
		
		public void show(){
			try{
				parent.addView(imageview);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void hide(){
			try{
				parent.removeView(imageview);
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		public void in(){
			show();
			imageview.startAnimation(slidein);
		}
		/**
		 * Re-adds the view before animating because the rotation timer has just removed every ad
		 * view; the fill-after slide then keeps it off screen.
		 */
		public void out(){
			show();
			imageview.startAnimation(slideout);
		}
		public void start(){
			timer.start();
		}
	}
	
	public void showAds(){
		List<TCObject> ads = DB.getListFromDb("ad", type, typeid, "order_value");
		
		// Two or more ads rotate, exactly one is shown still, and none leaves the container
		// untouched.
		if(ads.size() > 1){
			final ViewGroup container = (ViewGroup) findViewById(R.id.adcontainer);
			
			final List<Ad> adlist = new ArrayList<Ad>();
			timers = new ArrayList<CountDownTimer>();
			
			int len =  ads.size();
			for(int i = 0; i < len; i++){
				final int current = i;
				// The next index wraps to the start: with three ads the timers hand over from 0 to
				// 1, from 1 to 2 and from 2 to 0.
				final int next = (i+1) > ads.size()-1 ? 0 : i+1;
				
				final TCObject ad = ads.get(current);
				 
				final ImageView iv = new ResizableImageView(this);
				    	
				iv.setLayoutParams(new ViewGroup.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				iv.setAdjustViewBounds(true);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				iv.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(ad.has("website")){
							TCAnalytics.log(TCLauncherV2.this, "/App/" + App.id + "/ad/detail/" + ad.get("id"), "2");
							Actions.openWebview(ad.get("website"));
						}
					}
				});
				
				il.bind(iv, ad.get("image"), null);
				
				// The time field is in seconds, with "1" passed as the fallback; "5" gives one
				// 5000 ms interval, so only onFinish does anything.
				long time = Long.parseLong(ad.get("time", "1")) * 1000;
						
				CountDownTimer temptimer = new CountDownTimer(time, time) {
					public void onTick(long millisUntilFinished) {}
					// Removes every ad view first so the show calls below don't hit an attached
					// view, then adds the outgoing ad sliding left and the incoming one sliding
					// in, and starts only the incoming ad's timer, so one timer runs at a time.
					public void onFinish() {
						for(Ad i : adlist)
							i.hide();
						
						adlist.get(current).out();
						adlist.get(next).in();
						adlist.get(next).start();
					}
				};
			
				adlist.add(new Ad(temptimer, iv, container));
				timers.add(temptimer);
			}
			// Only the first ad is attached and timed at the start; the rest appear through the
			// chain.
			adlist.get(0).show();
			adlist.get(0).start();
		}
		if(ads.size() == 1){
			UI.show(R.id.adcontainer);
			final ViewGroup popup = (ViewGroup) findViewById(R.id.adcontainer);
			
			ImageView iv = new ResizableImageView(this);
			
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			iv.setAdjustViewBounds(true);
			iv.setScaleType(ImageView.ScaleType.FIT_XY);
			popup.addView(iv);
			
			final TCObject o = ads.get(0);

			// The single ad's bitmap is fetched here with fil.getBitmap, not bound through the
			// ImageLoader as in the rotating case.
			iv.setImageBitmap(fil.getBitmap(o.get("image")));
			iv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if(o.has("website")){
						TCAnalytics.log(TCLauncherV2.this, "/App/" + App.id + "/ad/" + o.get("id") + "/view", "2");
						Actions.openWebview(o.get("website"));
					}
				}
			});
		}
	}
	
	public void fill(){
		if(LO.launcherBackground == null){
			findViewById(R.id.main).setBackgroundColor(LO.launcherBackgroundColor);
		}else{
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		}
		
		// Kept as a double so the division below keeps its fraction; rows without a launch intent
		// are subtracted so the count matches what fillLauncher shows.
		double numlaunchers = DB.getSize("launchers", type, typeid);
		
		List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
		for(TCObject item : list){
			if(LauncherUtil.getIntent(item) == null) numlaunchers--;
		}
		
		double pages = numlaunchers/(9.0);
		
		// Rounds up to whole pages by reading the digits after the decimal point in the text form:
		// 20 launchers give 2.222…, so rest is non-zero and 2 pages become 3; 18 give "2.0", rest
		// 0, and stay 2.
		long rest = Long.parseLong((""+pages).split("\\.")[1]);
		pages = (int)pages;
		
		if(rest>0) pages = pages + 1;
		
		findViewById(R.id.header).setVisibility(View.GONE); //header weghalen
		
		ViewPagerAdapter vpadapter = new ViewPagerAdapter((int)pages, this, type, typeid);
		
		ViewPager vpager = (ViewPager) findViewById(R.id.viewerpager);
		vpager.setAdapter(vpadapter);
	}
	
	/**
	 * Grid adapter over the tabs list that exists when it is built. Every item reports disabled,
	 * so the grid's own selection and item clicks are off, and each cell's click listener starts
	 * its intent instead.
	 */
	private class TCLauncherAdapter extends ArrayAdapter<TCLauncherItem> {
		Context c;
		
	    public TCLauncherAdapter(Context context) {
	        super(context, 0, tabs);
	        c = context;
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
	    	LayoutInflater inflater = ((Activity) c).getLayoutInflater();
	    	
	    	final TCLauncherItem t = getItem(position);
	    	// A fresh cell is inflated on every call; convertView is not reused.
	    	View rowView = inflater.inflate(R.layout.cell_launcher, null);
	    	
	    	rowView.findViewById(R.id.icon).setMinimumWidth(150);
	    	rowView.findViewById(R.id.icon).setMinimumHeight(150);
	    	
	    	// An empty icon URL means fillLauncher resolved a drawable name, so the resource id is
	    	// shown instead of a loaded image.
	    	if(t.getIconurl().equals("")){
	    		((ImageView)rowView.findViewById(R.id.icon)).setImageResource(t.defaulticon);
			} else {
				fil.DisplayImage(t.getIconurl(), (ImageView)rowView.findViewById(R.id.icon));
			}
	    	
	    	TextView tv = (TextView) rowView.findViewById(R.id.text);
	    	
	    	tv.setText(t.getText());
	    	tv.setTextColor(LO.launcherTextColor);
	    	
	    	rowView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try{
						Intent intent = t.getIntent();
						c.startActivity(intent);
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
	    	
	    	return rowView;
	    }
	}
	
	/**
	 * Builds tabs for one page: launchers without an intent are dropped first, by the same rule
	 * fill counts with, then up to nine items from position page*9 are taken; page 1 covers list
	 * positions 9 to 17.
	 */
	private void fillLauncher(int page, String type, String typeid){
		tabs = new ArrayList<TCLauncherItem>();
		List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
		
		List<TCObject> toRemove = new ArrayList<TCObject>();
		for(TCObject item : list){
			if(LauncherUtil.getIntent(item) == null) toRemove.add(item);
		}
		for(TCObject remove : toRemove) list.remove(remove);
		
		for(int i = page * 9 ; i < list.size() && i < (page + 1) * 9; i++){
			TCObject tco = list.get(i);
			
			Intent intent = LauncherUtil.getIntent(tco, type, typeid);
			
			if(intent != null){
				String url = "";
				int resid = R.drawable.icon;
				// Icon text containing the http scheme is used as is, text containing upload gets
				// the upload host prefixed, and any other text is looked up as a drawable name
				// whose id replaces the default icon.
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
				
				tabs.add(new TCLauncherItem(tco.get("title"), url, resid, intent));
			}
		}
	}
	
	/**
	 * One page per launcher grid; the page count is fixed at construction, and saveState returns
	 * null, so no pager state is kept.
	 */
	public class ViewPagerAdapter extends PagerAdapter {

	    private int pages;
	    private Context context;
	    String type, typeid;
	    
	    public ViewPagerAdapter(int pages, Context context, String type, String typeid) {
	        this.pages = pages;
	        this.context = context;
	        this.type = type;
	        this.typeid = typeid;
	    }

	    @Override
	    public int getCount() {
	        return pages;
	    }

	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        View _view = (View) arg1;
	        return arg0 == _view;
	    }

	    @Override
	    public Object instantiateItem(View collection, int position) {
	        ViewPager viewPager = (ViewPager) collection;
	        
	        View view = ((Activity)context).getLayoutInflater().inflate(R.layout.tclauncher, null);

	        // tabs must be refilled for this position before the grid adapter is made, because the
	        // adapter takes whatever list exists at construction.
	        fillLauncher(position, type, typeid);
	        
	        final GridView grid = (GridView)view.findViewById(R.id.grid);
			grid.setAdapter(new TCLauncherAdapter(context));
	        
	        // The view is both added to the pager and returned as the page key that
	        // isViewFromObject compares by identity.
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
	
	/**
	 * Loads a bitmap from the given URL off the main thread and sets it on the image view
	 * afterwards, leaving the view unchanged when the load gives null.
	 */
	private class DisplayUrlTask extends AsyncTask<String, Void, Void> {
		Bitmap bmp;
		ImageView imageview;
		
		public DisplayUrlTask(ImageView imageview) {
			this.imageview = imageview;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			bmp = fil.getBitmap(params[0]);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			if(bmp != null) imageview.setImageBitmap(bmp);
			super.onPostExecute(result);
		}
		
	}

	@Override
	protected void onStop() {
		// Closes the analytics session before calling through to the platform's onStop.
		TCAnalytics.stopSession(this);
		super.onStop();
	}
}
