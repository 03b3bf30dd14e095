/*
 * Shows a venue's details, a photo gallery entry and its schedule rows. The venue id comes from
 * the intent's "id" extra, or from App.curVenueId when that extra is missing, and the same id
 * selects both the venue row and its "schedules" rows. Contact and photo cells go through UI
 * helpers, while schedule rows are built by hand and appended to the container layout. The photo
 * cell and gallery(View) both pass Gallery a comma-joined "urls" extra made from image1 to image5.
 */
package com.melvovio.app.modules;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InfoVenue extends MapActivity {
	private MapView mapView;
	private MapController mapController;
	private GeoPoint point;
	/**
	 * Read by the click listeners and by gallery(View) after onCreate has loaded it.
	 */
	TCObject venue; 
	
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> 
	{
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
		
		@Override
		protected boolean onTap(int index) {
			
		  OverlayItem item = mOverlays.get(index);
		  item.getTitle();
		  item.getSnippet();
		  // Returning true reports the tap as handled.
		  return true;
		}
	}
	
	public void onResume() {
		super.onResume();
		App.act = this;
		if(App.notify.length() > 0) UI.notify(App.notify, App.notifycolor);
		else UI.hideNotification(false);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.infovenue);
		// Any exception from finding the view or setting its colour is swallowed, so the rest of
		// the screen still builds.
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
			
		}

		App.act = this;

		if(App.notify.length() > 0) UI.notify(App.notify, App.notifycolor);
		else UI.hideNotification(false);
		UI.setTitle(getString(R.string.info));
		
		String venueId;
		// An explicit id in the intent takes precedence over the global current venue.
		if(this.getIntent().hasExtra("id")){
			venueId = this.getIntent().getStringExtra("id");
		} else {
			venueId = App.curVenueId;
		}
		venue = DB.getObject("venues","id", venueId);
		
		UI.setText(R.id.naamEvent, venue.get("name"));
		UI.setText(R.id.address, venue.get("address"));
		UI.setText(R.id.description, venue.get("info"));
		new ImageLoader().DisplayImage(venue.get("image1"), (ImageView)findViewById(R.id.icon),R.drawable.l_def_venues);
		
		// An image1 value also opens this section, since the photo cell below is listed under it.
		if(venue.has("telephone") || venue.has("email") || venue.has("website") || venue.has("image1")){
			UI.addSep(getString(R.string.sepInfo));
		}
		UI.addCell(venue.get("telephone"), new View.OnClickListener(){
			public void onClick(View v) {
				Actions.doCall(venue.get("telephone"));
			}
		}, UI.getColorOverlay(R.drawable.icon_phone_black,LO.actionImageOverlayColor));
		UI.addCell(venue.get("email"), new View.OnClickListener(){
			public void onClick(View v) {
				Actions.doMail(venue.get("email"));
			}
		}, UI.getColorOverlay(R.drawable.icon_email_black,LO.actionImageOverlayColor));
		// Passed a null listener, so the fax cell is display-only.
		UI.addCell(venue.get("fax"), null, UI.getColorOverlay(R.drawable.icon_fax,LO.actionImageOverlayColor));
		UI.addCell(venue.get("website"), new View.OnClickListener(){
			public void onClick(View v) {
				Actions.openWebview(venue.get("website"));
			}
		}, UI.getColorOverlay(R.drawable.icon_website_black,LO.actionImageOverlayColor));
		// The photo cell is only added when image1 exists, since the URL list starts from it.
		if(venue.has("image1"))UI.addCell(getString(R.string.showmorepics),  new View.OnClickListener(){
			public void onClick(View v) {
				Intent i = new Intent(App.act, Gallery.class);
				// Missing images are skipped without leaving gaps: with image1 "a.jpg", no image2
				// and image3 "c.jpg", urls becomes "a.jpg,c.jpg".
				String urls = venue.get("image1");
				if(venue.has("image2")) urls+=","+venue.get("image2");
				if(venue.has("image3")) urls+=","+venue.get("image3");
				if(venue.has("image4")) urls+=","+venue.get("image4");
				if(venue.has("image5")) urls+=","+venue.get("image5");
				i.putExtra("urls", urls);
				startActivity(i);
			}
		}, R.drawable.icon_photos);
		
		//Agenda
		List<TCObject> days = DB.getListFromDb("schedules", "venueid", venueId);
		LinearLayout ll = (LinearLayout) findViewById(R.id.container);
		// The hours separator is added only when at least one schedule row exists.
		if(days.size()>0){
			UI.addSep(getString(R.string.sepHours));
		}
		for (int i = 0; i < days.size(); i++) {
			
			TCObject t = days.get(i);
			String date = t.get("date");
			String datum = Converter.datesToString(date, date);
			// For a date shaped like yyyy-MM-dd HH:mm:ss, characters 11 to 15 are HH:mm; a date
			// shorter than 16 characters throws StringIndexOutOfBoundsException.
			String time = date.substring(11, 16);
			String title =  t.get("key");
			String description = t.get("caption");
			
			// Each schedule row is a LinearLayout with the default horizontal orientation: the
			// title takes its own width and the description fills the rest.
			final LinearLayout llayout = new LinearLayout(this);
            LinearLayout.LayoutParams lparams = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llayout.setLayoutParams(lparams);
            // Padding is in pixels: 10 on the sides, 20 above and below.
            llayout.setPadding(10, 20, 10, 20);
            
            TextView tv = new TextView(App.act);
            tv.setTextAppearance(App.act, R.style.boldText);
            tv.setTextColor(LO.textcolor);
            tv.setText(title);
            android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            llayout.addView(tv);

            tv = new TextView(App.act);
            tv.setTextAppearance(App.act, R.style.normalText);
            tv.setTextColor(LO.textcolor);
            tv.setText(description);
            lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            tv.setLayoutParams(lp);
            // Right gravity pushes the description text against the row's right edge within its
            // fill-parent width.
            tv.setGravity(Gravity.RIGHT);
            llayout.addView(tv);

            // one pixel high separator line
            if (i != 0 &&i <= days.size() - 1) {
                // The second test always holds inside the loop, so every row except the first gets
                // this line, added after its description inside the row.
                tv = new TextView(App.act);
                lp = new android.widget.LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1);
                tv.setLayoutParams(lp);
                llayout.addView(tv);
            }
            // Rows are appended in the order the schedules query returns them.
            ll.addView(llayout);
		}
		
		// The description separator is added after the schedule rows, and only when the venue has
		// info text.
		if(venue.has("info"))UI.addSep(getString(R.string.sepDescription));
	}
	/**
	 * Takes a View argument, the signature click handlers use, and builds the same comma-joined
	 * URL list as the photo cell; it does nothing when image1 is missing.
	 */
	public void gallery(View v)
	{
		if(venue.has("image1")){
			Intent i = new Intent(App.act, Gallery.class);
			String urls = venue.get("image1");
			if(venue.has("image2")) urls+=","+venue.get("image2");
			if(venue.has("image3")) urls+=","+venue.get("image3");
			if(venue.has("image4")) urls+=","+venue.get("image4");
			if(venue.has("image5")) urls+=","+venue.get("image5");
			i.putExtra("urls", urls);
			startActivity(i);
		}
	}
	
	/**
	 * MapActivity requires this; false reports that no route is shown on the map.
	 */
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
