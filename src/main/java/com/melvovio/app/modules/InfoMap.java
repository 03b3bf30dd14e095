/*
 * Shows one venue's details with a single map marker for it. onCreate loads the venue row for
 * App.curVenueId from DB and fills the name, address, image, contact cells and info text through
 * UI helpers. If the row has both lat and lon, it centres the map there and adds a one-item
 * overlay. Tapping that marker opens a dialog, built on App.act, that offers navigation to the
 * venue's address. App.act points at this activity after both onCreate and onResume.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;
import com.melvovio.app.utils.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class InfoMap extends MapActivity {
	
	private MapView mapView;
	private MapController mapController;
	private GeoPoint point;
	/**
	 * Set once in onCreate and read later by the marker's tap dialog and the cell click listeners,
	 * so those handlers rely on onCreate having loaded it.
	 */
	TCObject venue; 
	
	/**
	 * A non-static inner class, so onTap can reach the outer activity's venue field.
	 */
	public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> 
	{
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		private Context mContext;
		
		public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom sets the drawable's bounds so the bottom centre of the marker
			// image sits on the item's point.
			super(boundCenterBottom(defaultMarker));
			mContext = context;
		}
		
		public void addOverlay(OverlayItem overlay) {
			mOverlays.add(overlay);
		    // populate() has to follow every add so the overlay re-reads size() and createItem();
		    // without it the new item would not be drawn or hit-tested.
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
			// The index is not used: any tap navigates to the one venue's address, which matches
			// the single item onCreate adds.
			AlertDialog.Builder alertbox = new AlertDialog.Builder(App.act);
	        alertbox.setMessage(App.act.getString(R.string.startnavigation));
	        alertbox.setPositiveButton(App.act.getString(R.string.donavigate), 
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface arg0, int arg1) {
	        				Actions.doNavigate(venue.get("address"));
	                    }
	        });
	        alertbox.setNegativeButton(App.act.getString(R.string.no), 
	                new DialogInterface.OnClickListener() {
	                    public void onClick(DialogInterface arg0, int arg1) {
	                    }
	        });
	        alertbox.show();
		  // Returning true reports the tap as handled.
		  return true;
		}
	}
	
	/**
	 * Resets App.act on every return to this screen, since other screens such as InfoVenue also
	 * assign it.
	 */
	public void onResume() {
		super.onResume();
		App.act = this;
		// A non-empty App.notify is shown with its colour; an empty one hides the notification bar
		// instead.
		if(App.notify.length() > 0) UI.notify(App.notify, App.notifycolor);
		else UI.hideNotification(false);
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_map);
		App.act = this;
		UI.show(R.id.infopage);
		UI.setTitle("img");
		if(App.notify.length() > 0) UI.notify(App.notify, App.notifycolor);
		else UI.hideNotification(false);
		
		// The id comes only from App.curVenueId, so that value must be set before this activity
		// starts.
		venue = DB.getObject("venues","id", App.curVenueId);
		UI.setText(R.id.naamEvent, venue.get("name"));
		UI.setText(R.id.address, venue.get("address"));
		new ImageLoader().DisplayImage(venue.get("image1"), (ImageView)findViewById(R.id.icon),R.drawable.icon);
		// The contact separator appears when telephone, email or website is non-null; a fax number
		// alone does not add it.
		if(venue.get("telephone") != null || venue.get("email") != null || venue.get("website") != null){
			UI.addSep(getString(R.string.sepContact));
		}
		UI.addCell(venue.get("telephone"), new View.OnClickListener(){
			public void onClick(View v) {
				Actions.doCall(venue.get("telephone"));
			}
		}, R.drawable.icon_phone_black);
		UI.addCell(venue.get("email"), new View.OnClickListener(){
			public void onClick(View v) {
				Actions.doMail(venue.get("email"));
			}
		}, R.drawable.icon_email_black);
		UI.addCell(venue.get("fax"), null, R.drawable.icon_fax);
		UI.addCell(venue.get("website"), new View.OnClickListener(){
			public void onClick(View v) {
				
				Intent i = new Intent(InfoMap.this, Webview.class);
				i.putExtra("url", venue.get("website"));
				InfoMap.this.startActivity(i);
			}
		}, R.drawable.icon_website_black);
		if(venue.get("info") != null) UI.addSep(getString(R.string.sepInfo));
		UI.setText(R.id.info, venue.get("info"));
		
		//Kaart
		mapView = (MapView) findViewById(R.id.mapviewtje);

		mapView.setBuiltInZoomControls(true);

		mapController = mapView.getController();
		// Zoom 14 is applied before the coordinate check, so the map keeps that zoom even when no
		// marker is placed.
		mapController.setZoom(14);
		// Both keys are required; a row with only one of them gets no centring and no marker.
		if(venue.has("lon") && venue.has("lat")){		
			String[] coordinates = {venue.get("lat"),venue.get("lon")};
			// parseDouble throws NumberFormatException when the stored text is not a number.
			double lat = Double.parseDouble(coordinates[0]);
			double lng = Double.parseDouble(coordinates[1]);
			
			// GeoPoint takes microdegrees
			point = new GeoPoint((int) (lat*1000000), (int) (lng*1000000));
			// Scaling by one million turns degrees into integers, e.g. lat 52.5 becomes 52500000;
			// the int cast drops any remaining fraction.
			mapController.animateTo(point);
			mapView.invalidate();
			
			List<Overlay> mapOverlays = mapView.getOverlays();
			Drawable drawable = getResources().getDrawable(R.drawable.pointer);
			// A marker image configured in LO.navigationMarker replaces the bundled pointer
			// drawable.
			if(LO.navigationMarker!=null){
				drawable = new FastImageLoader().getDrawable(LO.navigationMarker);
			}
			HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
	 
	        // Rebuilds the same point from the same lat and lng for the overlay item.
	        point = new GeoPoint((int) (lat*1000000),(int) (lng*1000000));
	        OverlayItem overlayitem = new OverlayItem(point, App.curVenueId, venue.get("name")); 
	        itemizedoverlay.addOverlay(overlayitem);
	        mapOverlays.add(itemizedoverlay);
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
