/*
 * Tab screen base whose onCreate always opens a Flurry session, but only does the rest of its
 * setup when App.id is non-empty. That setup logs a timed event with the current event, venue and
 * "id" extra, applies the shared color, navbar drawable and title, builds the sponsor rotation
 * from the app's "ad" rows, and prepares a horizontal loading dialog. onStop, onRestart and
 * onDestroy then close, reopen and clean up what onCreate started. It also exposes a toast handler
 * for a finished bag sync and a Facebook dialog listener for tab screens to use.
 */
package com.melvovio.app;

import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tab-screen base that keeps a Flurry session open from create (or restart) to stop and cycles
 * sponsor ads.
 */
public class TCTabActivity extends TabActivity {

    protected ProgressDialog loading;
    /**
     * One timer per ad row in order_value order; stays null when there are no ads, App.id is empty
     * or the ad query throws.
     */
    protected List<CountDownTimer> timers;
    /** The timed event's parameters, kept to start it again in onRestart. */
    private Map<String,String> m;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.act = this;
		
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// With an empty App.id, m, timers and loading all stay null, so onRestart logs no timed
		// event and onDestroy cancels nothing.
		if (!App.id.equals("")) {

			m = new HashMap<String,String>();
			if(App.curEventId!= null && !App.curEventId.equals(""))
			 	m.put("event", App.curEventId);
	    	if(App.curVenueId!= null && !App.curVenueId.equals(""))
	    		m.put("venue", App.curVenueId);
	    	if (getIntent().hasExtra("id"))
	    		m.put("id", getIntent().getStringExtra("id"));
		    FlurryAgent.logEvent(App.act.getLocalClassName(), m , true); 
			
			try {
				findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
			} catch (Exception e) { }

			try {
				findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
			} catch (Exception e) { }

			Bundle b = getIntent().getExtras();
			if (b != null && b.containsKey("title")) {
				try {
					UI.setTitle(b.getString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			if (b == null || !b.containsKey("title"))
				UI.setTitle("img");
			
			try {
				// Ads are read for this app sorted by order_value; an empty list leaves the
				// sponsor view unshown.
				final List<TCObject> s = DB.getListFromDb("ad", "appid", App.id, "order_value");
				int count = 0;
				if (s.size() > 0) {
					UI.show(R.id.sponsor);
					
					timers = new ArrayList<CountDownTimer>();
					
					// fincount counts only ads with an image, and it sets where the rotation
					// wraps: with three rows that all have images, fincount is 3, so timer 2
					// finishing starts timer 0 again.
					for (TCObject o : s) {
						if (o.has("image")) {
							++count;
						}
					}
					final int fincount = count;
					
					final ImageView iv = (ImageView) findViewById(R.id.sponsor);

					// each ad shows its image for its own time, then starts the next timer and wraps around
					for (int i = 0; i < s.size(); i++) {
						final int temp = i;
						final TCObject o = s.get(i);
						// Duration and tick interval both come from the row's "time" in seconds,
						// so "5" gives 5000 ms; onTick is empty, so only onFinish acts. A missing
						// or non-numeric time throws and the outer catch drops the rest of the ad
						// setup.
						timers.add(new CountDownTimer(Long.parseLong(o.get("time")) * 1000, Long.parseLong(o.get("time")) * 1000) {
							public void onTick(long millisUntilFinished) {
							}

							public void onFinish() {
								// When its time ends, each ad swaps its image into the sponsor
								// view and then starts the next timer.
								iv.setImageBitmap(new FastImageLoader().getBitmap(o.get("image")));
								try {
									if ((temp + 1) == fincount)
										timers.get(0).start();
									else
										timers.get(temp + 1).start();
								} catch (Exception e) {
								}
							}
						});
					}

					// Starting the first timer starts the chain, and the sponsor view gets no
					// image until that first timer finishes.
					timers.get(0).start();
				}
			} catch (Exception e) {
			}
			
			loading = new ProgressDialog(App.act);
		    loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		    loading.setMessage(getString(R.string.loading));
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shown again after onStop, so the session and timed event that onStop ended start again.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		if (m != null) FlurryAgent.logEvent(getLocalClassName(), m, true);
	}

	@Override
	protected void onStop() {
		// Ends the timed event under the same class name it was logged with, before the session
		// closes.
		FlurryAgent.endTimedEvent(getLocalClassName());
		FlurryAgent.onEndSession(this);
		super.onStop();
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
		
		UI.hideNotification(false);
		
		App.act = this;
		
	}
	
	public Handler confhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Uses App.act as the context, so the toast appears over whichever screen is current.
			Toast.makeText(App.act, "Conference bag synced!", Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Every callback is empty, so Facebook dialogs given this listener cause nothing on
	 * completion, error or cancel.
	 */
	public Facebook.DialogListener dl = new Facebook.DialogListener() { public void onFacebookError(FacebookError e) { } public void onError(DialogError e) { } public void onComplete(Bundle values) { } public void onCancel() { } };
	
	/**
	 * Results from activities started for a result are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

}
