/*
 * Shows a venue's name and address as text beside a map that marks the device's own GPS position,
 * not the venue's. onCreate styles the screen, fills in the venue details and the optional travel
 * info link, then uses the last known GPS fix if there is one. Otherwise it registers a listener
 * that plots the first fix and unregisters itself. setMarker does the plotting, and onDestroy
 * drops the listener in case no fix ever arrived. App.act is pointed at this screen on create and
 * on resume, so the UI helpers act on it.
 */
package com.melvovio.app.modules.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.List;

public class Location extends MapActivity {
	/** Waits for the first fix when no cached one exists; removed when the screen goes. */
	private LocationListener listener;

	/**
	 * Holds the marker items; ItemizedOverlay reads them back through size and createItem.
	 */
	public class MeMarker extends ItemizedOverlay<OverlayItem> {

		private ArrayList<OverlayItem> overlays = new ArrayList<OverlayItem>();

		public MeMarker(Drawable defaultMarker) {
			super(defaultMarker);		
		}

		public void addOverlay(OverlayItem overlay) {
			overlays.add(overlay);
			// populate must follow each add so the overlay re-reads size and createItem and draws
			// the new item.
			populate();
		}

		public int size(){
			return overlays.size();			
		}

		@Override
		protected OverlayItem createItem(int i) {
			return overlays.get(i);
		}		
	}
		
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_location);
				
		App.act = this;		
		
		// Shows the pending app-wide notice if there is one, else hides the notification bar.
		if(App.notify.length()>0){
			UI.notify(App.notify,App.notifycolor);
		}else{
			UI.hideNotification(false);
		}
		
		// Styling failures are ignored so a layout without these views still opens.
		try	{	findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);												}catch(Exception e){}
  	 	try	{	findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);										}catch(Exception e){}		
		
		Bundle b = getIntent().getExtras();		
		if(b!=null){
			if(b.containsKey("title")){
				try{
					TextView tv= (TextView) findViewById(R.id.title).findViewById(R.id.textview_header_title);
					tv.setText(b.getString("title"));
					tv.setTextColor(Color.WHITE);
					
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}

		final TCObject o = DB.getObject("venues", "id", App.curVenueId);
		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		UI.setText(R.id.name,title.substring(0,1).toUpperCase()+title.substring(1).toLowerCase());
		TextView n = (TextView) findViewById(R.id.name);
		
		// lowers the alpha of the title background colour
		n.setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
		n.setTextColor(LO.titleFontColor);

		// Puts each comma-separated address part on its own line: "1 Main St, Springfield" shows
		// as "1 Main St" then "Springfield".
		UI.setText(R.id.text, o.get("name")+"\n"+o.get("address").replace(", ", "\n"));
	
		if(o.has("travelinfo")) {
			((TextView) findViewById(R.id.lbltravinfo)).setCompoundDrawables(UI.getColorOverlay(R.drawable.icon_info_black,LO.actionImageOverlayColor), null, null, null);
			UI.setColor(R.id.lbltravinfo, 1);
			UI.show(R.id.travinfo);
			findViewById(R.id.travinfo).setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {					
    				Intent i = new Intent(App.act,Webview.class);
					String travinfo = o.get("travelinfo");
					if(travinfo!=null) {
						// Parsed as HTML twice, so text stored with escaped tags such as &lt;b&gt;
						// is unescaped first, then rendered to plain text.
						travinfo = Html.fromHtml(Html.fromHtml(travinfo).toString()).toString();
						i.putExtra("html",travinfo);
						startActivity(i);
					}
				}
			});
		}

  		final LocationManager locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// A cached fix places the marker at once and no listener is made, so listener stays null.
		android.location.Location location = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if(location != null){
			
			setMarker(location);
			
		}else{

			listener = new LocationListener() {			
				@Override		
				public void onStatusChanged(String provider, int status, Bundle extras) {}		
				@Override
				public void onProviderEnabled(String provider) {}
				@Override	
				public void onProviderDisabled(String provider) {}	

				@Override		
				public void onLocationChanged(android.location.Location location){

					setMarker(location);
					locManager.removeUpdates(this);
				}					
		  	};

			// Zero time and zero distance ask for the first fix as soon as possible; the listener
			// removes itself after it.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,			0,			0,			listener);
		}
	}
	
	public void setMarker(android.location.Location location){
		
		
		if(location != null){		
			MapView mapview = (MapView) findViewById(R.id.mapview);
			mapview.setStreetView(true);
			mapview.setBuiltInZoomControls(true);
			List<Overlay> mapOverlays = mapview.getOverlays();
			MeMarker marker = new MeMarker(getResources().getDrawable(R.drawable.mapmarker));

			// GeoPoint takes microdegrees, so 52.370216 becomes 52370216; the cast truncates any
			// remaining fraction.
			GeoPoint point = new GeoPoint((int)(location.getLatitude()*1e6), (int)(location.getLongitude() * 1e6));

			OverlayItem item = new OverlayItem(point, null, null);
			marker.addOverlay(item);							

			// Each call adds a fresh overlay, then centres on the point at zoom 14.
			mapOverlays.add(marker);
			mapview.getController().animateTo(point);
			mapview.getController().setZoom(14);
		}
	}
	
	@Override
	public void onResume(){
		super.onResume();		
		App.act = this;
		// Repeated here so that returning to the screen re-points App.act and refreshes the
		// notice.
		if(App.notify.length()>0){
			UI.notify(App.notify,App.notifycolor);
		}else{
			UI.hideNotification(false);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(listener != null)
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(listener);
	}
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
