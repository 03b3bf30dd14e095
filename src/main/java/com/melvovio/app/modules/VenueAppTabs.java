/*
 * Shows a venue screen with two possible top parts and an event list beneath both. When the
 * launchers table has more than one row, it builds a paged launcher grid filtered by venue, event
 * or app id. Otherwise it fills an info page with contact cells, info text and a map marker for
 * the venue in App.curVenueId. In both cases the event list is then built from the local database,
 * grouped under section headers. Tapping an event stores its id in App.curEventId and runs
 * LoadDataTask, which refreshes that event from the server and then calls startNextActivity to
 * open the matching screen.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.LauncherUtil;
import com.melvovio.app.utils.TCListObject;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VenueAppTabs extends MapActivity {
	private List<Object> listitems;
	/**
	 * Index in listitems of each section header; it is set only when that section has rows and
	 * otherwise stays 0.
	 */
	int posnow = 0,posperm = 0,posfutur = 0,pospast = 0;
	/**
	 * Venue record, assigned only in the info-page branch of onCreate; the contact click listeners
	 * and the map overlay's onTap read it when they fire.
	 */
	TCObject o;
	private MapController mapController;
	private MapView mapView;
	private GeoPoint point;
	
	/**
	 * Filter column and value for the launcher query: venueid or eventid from the intent extras,
	 * else appid with App.id.
	 */
	String type, typeid;
	/**
	 * Re-registers this activity in App.act when it comes back to the front, then shows the
	 * pending App.notify text or hides the notification bar.
	 */
	public void onResume() {
		super.onResume();
		App.act = this;
		if (App.notify.length() > 0) {
			UI.notify(App.notify, App.notifycolor);
		} else {
			UI.hideNotification(false);
		}
	}
	
	
	
	
	public void onCreate(Bundle savedInstanceState) {
		// App.act is set first because LoadDataTask, startNextActivity, the overlay dialog and
		// VenueAdapter all reach this activity through it.
		App.act = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.venueapptabs);
		UI.setTitle("img");

		// The count covers the whole launchers table, not just this venue's rows, so any second
		// launcher anywhere switches to the grid.
		if(DB.getSize("launchers")>1){
			UI.show(R.id.launcherscreen);
			
			
			
			// venueid takes precedence over eventid, and App.id is the fallback when neither extra
			// is present.
			if(getIntent().hasExtra("venueid")){
				type = "venueid";
				typeid = getIntent().getStringExtra("venueid");
			} else if(getIntent().hasExtra("eventid")){
				type = "eventid";
				typeid = getIntent().getStringExtra("eventid");
			} else{
				type = "appid";
				typeid = App.id;
			}

			// Starts from every matching launcher and subtracts each one for which
			// LauncherUtil.getIntent returns null, so only launchable items count toward the page
			// total.
			double numlaunchers = DB.getSize("launchers", type, typeid);
			List<TCObject> list = DB.getListFromDb("launchers", type, typeid, "order_value +0 ASC");
			for(TCObject item : list){
				if(LauncherUtil.getIntent(item)==null){
					numlaunchers--;
				}
			}			
			// Computes the page count as a ceiling with nine launchers per page. For 10 launchers
			// the value is 1.111…, the digits after the point are greater than 0, and pages
			// becomes 2. For 9 it is "1.0", rest is 0, and pages stays 1.
			double pages = numlaunchers/9d;
			long rest = Long.parseLong((pages+"").split("\\.")[1]);
			pages = (int) pages;
			if(rest > 0){
				pages++;
			}
			


			// ViewPagerAdapter is an inner class of TCLauncherV2, so an outer TCLauncherV2
			// instance is created only to construct it.
			TCLauncherV2.ViewPagerAdapter vpadapter = new TCLauncherV2().new ViewPagerAdapter((int)pages,this,type,typeid);
			ViewPager vpager = (ViewPager) (findViewById(R.id.viewerpager));
			vpager.setAdapter(vpadapter);
		} else{
			UI.show(R.id.infopage);
			if (App.notify.length() > 0) {
				UI.notify(App.notify,App.notifycolor);
			} else {
				UI.hideNotification(false);
			}



			o = DB.getObject("venues","id", App.curVenueId);

			UI.setText(R.id.naamEvent, o.get("name"));
			UI.setText(R.id.address, o.get("address"));
			new ImageLoader().DisplayImage(o.get("image1"), (ImageView)findViewById(R.id.icon), R.drawable.icon);



			// The contact header appears when a telephone, email or website value is present; a
			// fax value alone does not add it.
			if(o.get("telephone") != null || o.get("email") != null || o.get("website") != null){
				UI.addSep(getString(R.string.sepContact));
			}

			// Each contact cell receives the raw value, which may be null, and its listener reads
			// o again at click time.
			UI.addCell(o.get("telephone"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doCall(o.get("telephone"));
				}
			}, R.drawable.icon_phone_black);
			
			UI.addCell(o.get("email"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Actions.doMail(o.get("email"));
				}
			}, R.drawable.icon_email_black);
			
			UI.addCell(o.get("fax"), null, R.drawable.icon_fax);
			
			UI.addCell(o.get("website"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i = new Intent(VenueAppTabs.this,Webview.class);
					i.putExtra("url", o.get("website"));
					startActivity(i);
				}
			}, R.drawable.icon_website_black);

			if(o.get("info") != null){
				UI.addSep(getString(R.string.sepInfo));	
			}
			UI.setText(R.id.info,o.get("info"));

			//Map
			mapView = (MapView)this.findViewById(R.id.mapviewtje);
			mapView.setBuiltInZoomControls(true);
			mapController = mapView.getController();
			// Zoom level 14 is applied even when the venue has no coordinates and no marker is
			// added.
			mapController.setZoom(14);

			// A marker is placed only when both coordinates exist. They are parsed as decimal
			// degrees and scaled to the integer microdegrees that GeoPoint expects, so 51.05
			// becomes 51050000.
			if(o.has("lon") && o.has("lat")){
				String[] coordinates = new String[2];
				coordinates[0]= o.get("lat");
				coordinates[1]= o.get("lon");

				double lat = Double.parseDouble(coordinates[0]);
				double lng = Double.parseDouble(coordinates[1]);

				point = new GeoPoint((int)(lat*1E6),(int)(lng* 1E6));
				mapController.animateTo(point);
				mapView.invalidate();
				List<Overlay> mapOverlays = mapView.getOverlays();
				Drawable drawable = getResources().getDrawable(R.drawable.pointer);
				// A configured navigation marker image replaces the bundled pointer drawable.
				if(LO.navigationMarker != null){
					drawable = new FastImageLoader().getDrawable(LO.navigationMarker);
				}
				HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);

				point = new GeoPoint((int)(lat*1E6),(int)(lng* 1E6));
				// The overlay item's title is the venue id and its snippet is the venue name.
				OverlayItem overlayitem = new OverlayItem(point, App.curVenueId, o.get("name"));

				itemizedoverlay.addOverlay(overlayitem);
				mapOverlays.add(itemizedoverlay);

			}
		}

		// Mixes String section headers with TCListObject rows; the click listener and the list
		// adapter tell them apart by class.
		listitems = new ArrayList<Object>();

		// Builds today's date as a zero-padded yyyy-MM-dd string. Date.getYear counts from 1900
		// and getMonth is 0-based, so month index 2 becomes "03".
		Date d = new Date();
		String dnow = (d.getYear()+1900) + "-";
		dnow += ((d.getMonth() +1)<10 ? "0":"") + (d.getMonth()+1) + "-";
		dnow += (d.getDate()<10?"0":"") + d.getDate();

		// Dates are compared as strings, which orders them correctly only because they are
		// zero-padded yyyy-MM-dd. "Now" means datefrom ≤ today ≤ dateto.
		List<TCObject> now = DB.getQueryFromDb("select * from events where datefrom <= '" + dnow + "' AND dateto >= '"+dnow+"' AND appid == "+App.id+" ORDER BY order_value +0 ASC, datefrom ASC, dateto ASC");
		List<TCObject> futur = DB.getQueryFromDb("select * from events where datefrom > '" + dnow + "' AND appid == "+App.id+" ORDER BY order_value +0 ASC, datefrom ASC");
		// A datefrom of '1970-01-01' marks a permanent event, so such rows are kept out of the
		// past list and gathered by the ongoing query below.
		List<TCObject> past = DB.getQueryFromDb("select * from events where dateto < '" + dnow + "' AND datefrom != '1970-01-01' AND appid == "+App.id+" ORDER BY order_value +0 ASC");
		List<TCObject> ongoing = DB.getQueryFromDb("select * from events where datefrom == '1970-01-01' AND appid == "+App.id+" ORDER BY order_value +0 ASC");

		// Each header is appended before its rows, and its index is recorded immediately
		// afterwards.
		if(now.size()>0){
			listitems.add(getString(R.string.eventsnow));
			posnow = listitems.size()-1;
			for (TCObject tco : now) {
				String logo="";
				if(tco.has("eventlogo")){logo=tco.get("eventlogo");}
				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),"",logo));
			}
		}

		if(ongoing.size()>0){
			listitems.add(getString(R.string.permanentevents));
			posperm = listitems.size()-1;
			for (TCObject tco : ongoing) {
				String logo="";
				if(tco.has("eventlogo")){logo=tco.get("eventlogo");}
				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),getString(R.string.permanent),"",logo));
			}
		}
		
		if(futur.size()>0){
			listitems.add(getString(R.string.futurevents));
			posfutur = listitems.size()-1;
			for (TCObject tco : futur) {
				String logo="";
				if(tco.has("eventlogo")){logo=tco.get("eventlogo");}
				listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),"",logo));
			}
		}
		
		boolean showpast = true;
		// A displaytype extra containing "-past" hides the past-events section entirely.
		if(getIntent().hasExtra("displaytype") && getIntent().getStringExtra("displaytype").contains("-past")){showpast = false;}
		if(showpast){
			if(past.size()>0){
				listitems.add(getString(R.string.pastevents));
				pospast = listitems.size()-1;
				for (TCObject tco : past) {
					String logo="";
					if(tco.has("eventlogo")){logo=tco.get("eventlogo");}
					listitems.add(new TCListObject(tco.get("id"),tco.get("name"),Converter.datesToString(tco.get("datefrom"),tco.get("dateto")),null ,logo));
				}
			}
		}

		((ListView) this.findViewById(R.id.eventlist)).setAdapter(new TCListObject.TCListObjectAdapter(listitems, R.drawable.l_def_events));
		((ListView) this.findViewById(R.id.eventlist)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// This local o shadows the venue field; header strings fall through and do nothing
				// on tap.
				Object o = listitems.get(position);
				if (o.getClass() == TCListObject.class) {
					TCListObject tlo = (TCListObject) o;
					
					App.curEventId = tlo.getId();
					new LoadDataTask().execute();
					
				}
			}
		});

	}

	/**
	 * Must run after LoadDataTask has stored the event. With more than one launcher for the event,
	 * it opens TCLauncherEvent titled with the event name; otherwise it opens InfoEvent.
	 */
	private void startNextActivity(){
		if(DB.getSize("launchers","eventid", App.curEventId)>1){
			Intent i = new Intent(App.act,TCLauncherEvent.class);
			i.putExtra("title",DB.getObject("events", "id", App.curEventId).get("name", "img"));

			App.act.startActivity(i);
		}else{
			Intent i = new Intent(App.act,InfoEvent.class);
			i.putExtra("title","INFO");
			App.act.startActivity(i);
		}
	}
	

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Holds the venue marker. populate() runs after each addition so ItemizedOverlay rebuilds its
	 * items through size() and createItem(). boundCenterBottom anchors the drawable's bottom
	 * centre on the point.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;

		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			super(boundCenterBottom(defaultMarker));
			mContext = context;
		}

		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
			populate();
		}

		@Override
		protected OverlayItem createItem(int i) {
			return mOverlays.get(i);
		}

		@Override
		public int size() {
			return mOverlays.size();
		}
		/**
		 * Asks whether to navigate. Confirming passes the venue address from the outer record to
		 * Actions.doNavigate, declining just closes the dialog, and returning true consumes the
		 * tap.
		 */
		@Override
		protected boolean onTap(int index) {

			AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act); 

			// Set the message to display
			alertbox.setMessage(App.act.getString(R.string.startnavigation));

			// Set a positive/yes button that starts navigation to the venue address
			alertbox.setPositiveButton(App.act.getString(R.string.donavigate), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					Actions.doNavigate(o.get("address"));		           
				}
			});

			// Set a negative/no button that just closes the dialog
			alertbox.setNegativeButton(App.act.getString(R.string.no), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
				}
			});

			// display box
			alertbox.show();

			return true;
		}
	}
	/**
	 * Refreshes one event from the server behind a progress dialog, then hands over to
	 * startNextActivity on the UI thread.
	 */
	public class LoadDataTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * This initial dialog is replaced by the one shown in onPreExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(App.act);

		@Override
		protected void onPreExecute() {
			String name = DB.getFirstObject("app").get("name");
			String text = getString(R.string.loading);
			// The dialog is cancelable, which matters for onPostExecute.
			dialog = ProgressDialog.show(App.act, name, text, false, true);
		}

		@Override
		protected Boolean doInBackground(final Void... args) {
			List<NameValuePair> postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("appid", App.id));
			postparams.add(new BasicNameValuePair("eventid", App.curEventId));

			// Posts appid and the current event id to the getEvent request and writes the JSON
			// reply into the database using the eventid condition.
			DB.jsonToDB(Internet.request("getEvent", postparams), "eventid == "+App.curEventId);
			
			List<TCObject> maps = DB.getListFromDb("map", "eventid", App.curEventId);
			// Pre-fetches the four images of every map row for the event, skipping images already
			// stored, so the next screen can show them.
			for(TCObject to : maps){
				FastImageLoader fil = new FastImageLoader();
				fil.downloadIfNotExists(to.get("image1"));
				fil.downloadIfNotExists(to.get("image2"));
				fil.downloadIfNotExists(to.get("image3"));
				fil.downloadIfNotExists(to.get("image4"));
			}	
			
			// The task returns true on every path, and onPostExecute does not read the result.
			return true;
		}

		protected void onPostExecute(final Boolean result) {
			// If the user has cancelled the dialog it is no longer showing, so dismissing it is
			// skipped and no next screen is opened.
			if (dialog.isShowing()) {
				dialog.dismiss();
				startNextActivity();					
			}
		}

	}

	/**
	 * Swaps the tab labels and images to mark tab 1 as selected, and steps the switcher back only
	 * when it is not already on child 0.
	 */
	public void clickTab1(View vw){
		UI.show(R.id.tvt1b);
		UI.show(R.id.tvt2);
		UI.hide(R.id.tvt2b);
		UI.hide(R.id.tvt1);
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1sel);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2unsel);
		ViewSwitcher sw = ((ViewSwitcher)findViewById(R.id.switcher));
		if(sw.getDisplayedChild()>0){sw.showPrevious();}
	}

	/**
	 * Marks tab 2 as selected and advances the switcher only from child 0, so repeated taps don't
	 * cycle past the second pane.
	 */
	public void clickTab2(View vw){
		UI.show(R.id.tvt1);
		UI.show(R.id.tvt2b);
		UI.hide(R.id.tvt2);
		UI.hide(R.id.tvt1b);
		((ImageView)findViewById(R.id.tabimg2)).setImageResource(R.drawable.tab2sel);
		((ImageView)findViewById(R.id.tabimg1)).setImageResource(R.drawable.tab1unsel);
		ViewSwitcher sw = ((ViewSwitcher)findViewById(R.id.switcher));
		if(sw.getDisplayedChild()==0){sw.showNext();}
	}

	/**
	 * List adapter for rows that are either TCListObject cells or String separators; it takes its
	 * context and inflater from App.act when constructed.
	 */
	public static class VenueAdapter extends ArrayAdapter {
		private LayoutInflater mInflater = LayoutInflater.from(App.act);
		final Handler mHandler = new Handler();
		private ImageLoader imageLoader = new ImageLoader();
		private int defaultImage;

		public VenueAdapter(List list, ListView listView, int def) {
			super(App.act, 0, list);
			defaultImage = def;
		}

		/**
		 * Row views are recycled, so a convertView may come from the other row kind and carry a
		 * different tag type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			Object o = getItem(position);
			if (o.getClass() == TCListObject.class) {
				TCListObject tlo = ((TCListObject) (getItem(position)));

				Holder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.cell_venue, null);
					holder = new Holder();
					holder.text = (TextView) convertView.findViewById(R.id.text);
					holder.icon = (ImageView) convertView.findViewById(R.id.icon);
					holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
					holder.tagline = (LinearLayout) convertView.findViewById(R.id.tagline);
					convertView.setTag(holder);
				} else {
					// A recycled separator carries a TextView tag, so the cast throws and a fresh
					// cell_tcobject row is inflated in its place.
					try {
						holder = (Holder) convertView.getTag();
					} catch (Exception e) {
						convertView = mInflater.inflate(R.layout.cell_tcobject, null);
						holder = new Holder();
						holder.text = (TextView) convertView.findViewById(R.id.text);
						holder.tagline = (LinearLayout) convertView.findViewById(R.id.tagline);
						holder.icon = (ImageView) convertView.findViewById(R.id.icon);
						holder.arrow = (ImageView) convertView.findViewById(R.id.arrow);
						convertView.setTag(holder);
					}
				}

				try {
					if (tlo.getText() == null) {
						holder.text.setVisibility(View.GONE);
					} else {
						holder.text.setVisibility(View.VISIBLE);
						holder.text.setText(tlo.getText());
					}

					// Old tags are cleared first because a recycled row still holds the previous
					// item's tag views.
					holder.tagline.removeAllViews();
					if (tlo.getSub1() != null) {
						// Sub1 is split on commas into one tag view per part, so "rock,jazz"
						// yields two tags.
						String[] temp = tlo.getSub1().split(",");
						for (int i = 0; i < temp.length; i++) {
							String s = temp[i];
							View tag = View.inflate(App.act, R.layout.cell_tag, null);
							((TextView) tag.findViewById(R.id.text)).setText(s);
							holder.tagline.addView(tag);
						}
					}

					// A null image hides the icon; otherwise the loader shows the image, falling
					// back to the adapter's default drawable.
					if (tlo.getImg() == null) {
						holder.icon.setVisibility(View.GONE);
					} else {
						holder.icon.setVisibility(View.VISIBLE);
						imageLoader.DisplayImage(tlo.getImg(), holder.icon, defaultImage);
					}
				} catch(Exception e){
					Log.d("MelvoVio", "CRASH class: "+convertView.getTag().getClass());
				}
			} else if (o.getClass() == String.class) {
				TextView tv;
				if(position==0)position=1;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.separator, null);
					tv = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(tv);
				}else{
					// A recycled item row carries a Holder tag, so the cast fails and a separator
					// is inflated instead.
					try{
						tv = (TextView) convertView.getTag();
					}catch(Exception e){
						convertView = mInflater.inflate(R.layout.separator, null);
						tv = (TextView) convertView.findViewById(R.id.text);
						convertView.setTag(tv);
						if(position>0)Log.d("MelvoVio", "ConvertView fail - this: "+getItem(position).getClass()+"   prev:"+getItem(position-1).getClass());
						else Log.d("MelvoVio", "ConvertView fail - pos = 0");
					}
				}
				// Separator background comes from the shared layout options, applied on every
				// bind.
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setText((String) o);
			} else {
				Log.d("MelvoVio", "Unknown type in TCListObjectAdapter");

				// Unrecognised item types get an empty View so the list still receives a non-null
				// row.
				convertView = new View(App.act);
			}

			return convertView;
		}

		private static class Holder {
			TextView text;
			ImageView icon;
			ImageView arrow;
			LinearLayout tagline;

		}

	}

}
