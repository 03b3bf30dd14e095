/*
 * Shows the user and their Facebook friends as markers on a map. Each round begins in update,
 * which shows a progress dialog, starts a GPS request if no position has been saved yet and signs
 * in to Facebook. It then requests the friend list asynchronously and keeps the raw reply in the
 * response field. sendFriends runs once both the list and a position are present (or GPS is off).
 * It posts the user and friends to the server, reads back the friends' stored positions, and adds
 * one marker per point. The last known position is kept between runs in the private file
 * "dbLocations".
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.facebook.AsyncFacebookRunner;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.tcanalytics.TCAnalytics;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class FindFriends extends MapActivity {
	
	/**
	 * Every point added by sendFriends, across all rounds; Zoom fits the view around all of them.
	 */
	ArrayList<GeoPoint> points = new ArrayList<GeoPoint>();
	LocationManager lm;
	FfLocationListener fl;
	MapView mapView;
	MapController mapController;
	Facebook facebook;
	private SharedPreferences prefs;
	/**
	 * Raw JSON of the me/friends reply, set by FriendsRequestListener and read by sendFriends; it
	 * is cleared after posting, so a later GPS fix does not post the list again.
	 */
	String response;
	ProgressDialog dialog;
	
	 public void onCreate(Bundle savedInstanceState) {
		App.act = this;
        super.onCreate(savedInstanceState); 
        TCAnalytics.log(this,"/App/"+App.id+"/FindFBFriends","1");
        setContentView(R.layout.findfriends);
        
        UI.show(R.id.refresh);
        if (App.notify.length()>0)  		
			UI.notify(App.notify,App.notifycolor);
  		else
  			UI.hideNotification(false);
        
    	Bundle b = getIntent().getExtras();
    	if (b != null && b.containsKey("title")) 
    	{
    			try 
    			{
					UI.setTitle(b.getString("title"));
				} 
    			catch (Exception e) 
    			{
					e.printStackTrace();
				}
    	}
    	
    	Internet.required();
        
        mapView = (MapView) findViewById(R.id.mapview);            
        mapView.setBuiltInZoomControls(true);
        mapController = mapView.getController();
        // Starting zoom only; Zoom replaces it once the first marker is added.
        mapController.setZoom(14);
        	
        update(null);
    }
    
    /**
     * One round of loading. The dialog is indeterminate-off and cancelable, and its cancel
     * listener only stops GPS updates, not the Facebook request.
     */
    public void update(View v)
    {
    	dialog = ProgressDialog.show(App.act, null, getString(R.string.loading), false, true);
        dialog.setOnCancelListener(cancelListener);   	
    	
		// A fix saved in an earlier run counts here, so GPS is only asked for when the location
		// file is missing or unreadable.
		if (getLocation() == null)
		{
			lm = (LocationManager) getSystemService(LOCATION_SERVICE);	
			
			// With GPS off, no position is awaited: the friend list is sent, without a location,
			// as soon as it arrives.
			if (!lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) 
			{
				Toast.makeText(App.act, getString(R.string.enablegps) , Toast.LENGTH_LONG).show();
			}
			else
			{
			
				String gps = android.location.LocationManager.GPS_PROVIDER;

				fl = new FfLocationListener();
				// Zero time and distance limits deliver the first fix as soon as possible; the
				// listener unregisters itself after that first fix.
				lm.requestLocationUpdates(gps, 0, 0, fl);
			}
			
			
		}
			
		authorize();
    }
    
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() 
    {
        public void onCancel(DialogInterface dialog) {
                // lm is only set when update found no saved location, so in other rounds
                // cancelling just closes the dialog.
                if (lm != null) {
                        Toast.makeText(App.act, getString(R.string.cancelled), Toast.LENGTH_LONG).show();
                        lm.removeUpdates(fl);
                }
        }
	};
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook SDK processes the login result; a good login reaches onAuthorize through
        // the dialog listener's onComplete.
        facebook.authorizeCallback(requestCode, resultCode, data);
    }
    
	/**
	 * The request runs on the runner's own thread, and its reply arrives in
	 * FriendsRequestListener.onComplete.
	 */
	private void onAuthorize() {
		AsyncFacebookRunner asyncFbRunner = new AsyncFacebookRunner(facebook);
		asyncFbRunner.request("me/friends", new FriendsRequestListener());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// a fix that has not come yet is no longer awaited
		if (lm != null && fl != null)
			lm.removeUpdates(fl);
	}

	@Override
	protected boolean isRouteDisplayed() 
	{
		return false;
	}
	
	/**
	 * Points the shared App.act back at this activity each time it returns to the front, and
	 * refreshes the notification bar the same way onCreate does.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		App.act = this;
		
		if (App.notify.length()>0)  		
			UI.notify(App.notify,App.notifycolor);
  		else
  			UI.hideNotification(false);
	}
	
	public void sendFriends()
	{
		try {
			// This is a blocking Facebook call, so sendFriends runs on whatever thread the calling
			// callback uses; the map is changed on the UI thread.
			JSONObject me = new JSONObject(facebook.request("me"));
			JSONObject user = new JSONObject();
			Location current = getLocation();
			user.put("fbid",me.getString("id"));
			user.put("name",me.getString("name"));
			
			// Empty strings stand for "no position" when GPS was off and nothing was saved.
			user.put("lat", current == null 	? "" : "" + current.getLatitude() );
			user.put("lon", current == null 	? "" : "" + current.getLongitude());
			
			
			JSONObject friendlist = new JSONObject(response);
			JSONArray friends = new JSONArray();
			JSONArray ar;
			int len=0;
			// A reply without "data" still posts the user, with an empty friends array.
			if (friendlist.has("data")){
				ar = friendlist.getJSONArray("data");
				len = ar.length();
				for (int i=0;i<len;i++){
					JSONObject friend = new JSONObject();
					friend.put("fbid", ((JSONObject)ar.get(i)).getString("id"));
					friend.put("name", ((JSONObject)ar.get(i)).getString("name"));
					friends.put(friend);
				}
			}

			List<NameValuePair> postparams;
			
			postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("user",user.toString()));
			postparams.add(new BasicNameValuePair("friends",friends.toString()));
			// The reply to this request is not used; only the following getFbfriends reply feeds
			// the map.
			Internet.request("insertFbFriends",postparams);
			
			response=null;
			
			
			postparams = new ArrayList<NameValuePair>();
			postparams.add(new BasicNameValuePair("fbid",me.getString("id")));
			String fbfriends = Internet.request("getFbfriends", postparams);
			
			// Expected to be an array of objects with fbid, name, lat and lon. An empty or missing
			// coordinate makes parseDouble throw, which skips every remaining marker, including
			// the user's own.
			ar = new JSONArray(fbfriends);
			len = ar.length();
			// one extra pass (i == len) places the user's own position
			for (int i=0;i<= len;i++){
				double lat = 0;
				double lng = 0;
				String[] coordinates;
				if(i==len){
					Location my = getLocation();
					// With no saved position, lat and lng stay 0, so the user's marker is placed
					// at 0,0.
					if(my!=null){
						lat = my.getLatitude();
						lng = my.getLongitude();
					}
					
				}
				else {
					coordinates = new String[]{((JSONObject)ar.get(i)).getString("lat"),((JSONObject)ar.get(i)).getString("lon")} ;
					lat = Double.parseDouble(coordinates[0]);
					lng = Double.parseDouble(coordinates[1]);
				}
				
				 final List<Overlay> mapOverlays = mapView.getOverlays();
				 Drawable drawable = this.getResources().getDrawable(R.drawable.pointer);
				 // Each point gets its own overlay holding a single item.
				 final HelloItemizedOverlay itemizedoverlay = new HelloItemizedOverlay(drawable, this);
				 
				 // Microdegrees: for example, 52.37 becomes 52370000 after truncation to int.
				 final GeoPoint pointer = new GeoPoint((int)(lat*1e6),(int)(lng*1e6));
				 OverlayItem overlayitem;
				 if(i==len){
					 // The snippet is what onTap shows: "me" for the user, the friend's name
					 // otherwise.
					 overlayitem = new OverlayItem(pointer, me.getString("id"), "me");
				 } else {
					 overlayitem = new OverlayItem(pointer, ((JSONObject)ar.get(i)).getString("fbid"), ((JSONObject)ar.get(i)).getString("name"));
				 }
				 
				 itemizedoverlay.addOverlay(overlayitem);
				 // Overlays and the controller are changed on the UI thread. Zoom runs after every
				 // added point, so the view widens as markers arrive.
				 runOnUiThread(new Runnable() {
					 public void run() {
						 points.add(pointer);
						 mapOverlays.add(itemizedoverlay);
						 Zoom();
					 }
				 });
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after success and after any exception alike, so the dialog never stays open once
		// sending has started.
		if(dialog != null && dialog.isShowing())
			dialog.dismiss();
		
	}
	
	/**
	 * Fits the map to the bounding box of points in microdegrees. For example, latitudes 10000000
	 * and 20000000 give a span of 10000000 and a centre of 15000000. It is only called right after
	 * points.add, so the list is never empty. A single point gives a zero span.
	 */
	private void Zoom(){
		int minLatitude = Integer.MAX_VALUE;
		int maxLatitude = Integer.MIN_VALUE;
		int minLongitude = Integer.MAX_VALUE; 
		int maxLongitude = Integer.MIN_VALUE;
		for (GeoPoint p : points) {
			int lati,lon;
			lati = p.getLatitudeE6();
			lon = p.getLongitudeE6();
			maxLatitude = Math.max(lati,  maxLatitude);
			minLatitude = Math.min(lati,  minLatitude);
			maxLongitude = Math.max(lon, maxLongitude);
			minLongitude = Math.min(lon, minLongitude); 
			 }

			mapController.zoomToSpan(Math.abs(maxLatitude - minLatitude), Math.abs(maxLongitude - minLongitude));
			mapController.animateTo(new GeoPoint( (maxLatitude + minLatitude)/2, (maxLongitude + minLongitude)/2)); 
		
	}
	
	private class FfLocationListener implements LocationListener 
	{

		/**
		 * Saves the fix first, so a friend list that arrives later finds it through getLocation.
		 * If the list is already here, it is sent at once.
		 */
		public void onLocationChanged(Location loc) {
		
			saveLocation(loc);
			if (response != null)
				sendFriends();
					
			lm.removeUpdates(fl);
		}

		public void onProviderDisabled(String p) {
			
			
		}

		public void onProviderEnabled(String p) {
						
		}

		public void onStatusChanged(String p, int status, Bundle extras) 
		{
		
			
		}
	}
	
	private class FriendsRequestListener implements AsyncFacebookRunner.RequestListener
	{
		/**
		 * Called on the runner's background thread.
		 */
		public void onComplete(String answer, final Object state) {
			response = answer;
			
			// Without a saved location, sending waits until FfLocationListener saves the first GPS
			// fix, unless GPS is off.
			if (getLocation() != null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
				sendFriends();
		}
		
		public void onIOException(IOException e, Object state) {}

		public void onFileNotFoundException(FileNotFoundException e,
				Object state) {
		}

		public void onMalformedURLException(MalformedURLException e,
				Object state) {
		}

		/**
		 * Callbacks run off the UI thread, so the toast is posted to it; the progress dialog is
		 * left for the user to cancel.
		 */
		public void onFacebookError(FacebookError e, Object state) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(App.act, getString(R.string.fberror), Toast.LENGTH_LONG).show();
				}
			});
		}
	}
	
	 /**
	  * Keeps its items in mOverlays. populate after each add makes ItemizedOverlay read size and
	  * createItem again.
	  */
	 public class HelloItemizedOverlay extends ItemizedOverlay<OverlayItem> 
	 {
          private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();

          private Context mContext;

          public HelloItemizedOverlay(Drawable defaultMarker, Context context) {
                // Anchors the marker image at its bottom centre, so the pin's tip sits on the
                // point.
                super(boundCenterBottom(defaultMarker));
                mContext = context;
          }

          public void addOverlay(OverlayItem overlay) 
          {
        	  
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
           String text = item.getSnippet();
           
           if  (text != "current") {
           TextView tv = (TextView) findViewById(R.id.maphead);
        
          
           tv.setVisibility(View.VISIBLE);  
           UI.setText(R.id.maphead, text);
           tv.setTextColor(Color.WHITE);
                 if (tv.getText().equals("")) 
                 {
                          TranslateAnimation hide = 
				     new TranslateAnimation(
                             Animation.ABSOLUTE, 0,
                             Animation.ABSOLUTE, 0, 
                             Animation.ABSOLUTE, 0, 
                             Animation.ABSOLUTE, 100);
                          
				     hide.setDuration(1000);
				     hide.setFillAfter(true);
                 }
           }
                 return true;
        }

     }
	 
	 /**
	  * Reads the first line of "dbLocations" as "lat;lon", for example "52.37;4.89". Any failure,
	  * such as no file before the first fix or a bad number, gives null.
	  */
	 public Location getLocation(){
		try {
			Location location = new Location((String) null);
			FileInputStream fis = openFileInput("dbLocations");
			InputStreamReader isr = new InputStreamReader(fis);
			BufferedReader br = new BufferedReader(isr);
			String[] l= br.readLine().split(";");
			location.setLatitude(Double.parseDouble(l[0]));
			location.setLongitude(Double.parseDouble(l[1]));
			return location;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
		
	 }

	 /**
	  * MODE_PRIVATE replaces the previous contents, so the file only ever holds the latest fix,
	  * for example 52.37 and 4.89 stored as "52.37;4.89".
	  */
	 public void saveLocation(Location loc){
		try {
			String toSend = loc.getLatitude() + ";" + loc.getLongitude();
			FileOutputStream fos = openFileOutput("dbLocations", Context.MODE_PRIVATE );
			fos.write(toSend.getBytes());
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	 }
	
	/**
	 * Creates the Facebook object once, then restores the token and expiry saved by an earlier
	 * login. A valid session goes straight to onAuthorize; otherwise the login dialog opens.
	 */
	protected void authorize() 
	{
		if (facebook == null)
			facebook = new Facebook(App.act.getString(R.string.fb_appid));
		
        // Preferences private to this activity; the same object is used later to save the token
        // after login.
        prefs = getPreferences(MODE_PRIVATE);
        String access_token = prefs.getString("access_token", null);
        long expires = prefs.getLong("access_expires", 0);
        if (access_token != null) {
            facebook.setAccessToken(access_token);
        }
        if (expires != 0) {
            facebook.setAccessExpires(expires);
        }

        if (!facebook.isSessionValid()) {
        	
            // On success the new token and expiry are stored before continuing. Errors and cancel
            // do nothing, so the progress dialog stays until the user cancels it.
            facebook.authorize(App.act, new String[]{"publish_stream"}, new Facebook.DialogListener() 
            {
                public void onComplete(Bundle values) {
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("access_token", facebook.getAccessToken());
                    editor.putLong("access_expires", facebook.getAccessExpires());
                    editor.commit();
                    onAuthorize();
                }

                public void onFacebookError(FacebookError error) {
                }

				public void onError(DialogError e) {
				}

				public void onCancel() {}
            });
        }
        else
        	onAuthorize();
	}
   
}
