/*
 * Base for list screens that records itself in App.act, logs a screen-view event through
 * TCAnalytics and then applies the shared background color, navigation-bar drawable and title. The
 * event's parameters carry the current event and venue ids when they are non-empty, plus the "id"
 * extra when present. On stop it logs the same parameters under the class name plus "_stop" and
 * ends the Flurry timed event of that class name. A loading dialog is prepared for subclasses to
 * show.
 */
package com.melvovio.app;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.HashMap;
import java.util.Map;

public class TCListActivity extends ListActivity {

    protected ProgressDialog loading;
	/**
	 * Placeholder drawable id; a "ph" int extra replaces it in onCreate.
	 */
	int ph = R.drawable.icon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App.act = this;

		// Analytics errors are swallowed, so a failed log never stops the screen from opening.
		try {
			 Map<String,String> m = new HashMap<String,String>();
			 if(App.curEventId!= null && !App.curEventId.equals(""))
			 	m.put("event", App.curEventId);
	    	 if(App.curVenueId!= null && !App.curVenueId.equals(""))
	    		 m.put("venue", App.curVenueId);
	    	 if (getIntent().hasExtra("id"))
	    		 m.put("id", getIntent().getStringExtra("id"));
		     TCAnalytics.logEvent(App.act, App.act.getLocalClassName(), m);
		} catch (Exception e) {
		}

		// A layout without a main or title view makes findViewById return null, and the empty
		// catches then skip that styling step.
		try {
			findViewById(R.id.main)
					.setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}

		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception e) {
		}

		Bundle b = getIntent().getExtras();
		if (b != null) {
			if (b.containsKey("title")) {
				try {
					UI.setTitle(b.getString("title"));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (b.containsKey("ph"))
				ph = b.getInt("ph");
		}

		// With no extras or no "title" extra the title falls back to "img"; a title extra that
		// throws while being set is only printed.
		if (b == null || !b.containsKey("title"))
			UI.setTitle("img");
		
		loading = new ProgressDialog(App.act);
	    loading.setMessage(getString(R.string.loading));
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Set again on resume so App.act points at this screen after coming back from another one.
		App.act = this;
		
	}
	
	protected void onStop() {


		try {
			 Map<String,String> m = new HashMap<String,String>();
			 if(App.curEventId!= null && !App.curEventId.equals(""))
			 	m.put("event", App.curEventId);
	    	 if(App.curVenueId!= null && !App.curVenueId.equals(""))
	    		 m.put("venue", App.curVenueId);
	    	 if (getIntent().hasExtra("id"))
	    		 m.put("id", getIntent().getStringExtra("id"));
			 TCAnalytics.logEvent(this, getLocalClassName() + "_stop", m);
		} catch (Exception e) {
		}
		
		FlurryAgent.endTimedEvent(getLocalClassName());
		super.onStop();
	}

}
