package com.melvovio.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base for plain screens, on the pattern of TCListActivity: it registers itself as App.act, logs a
 * view event on create and a "_stop" event on stop, and applies the layout colours and the title.
 * Ads are not rotated here; the launchers rotate their own into the inherited timers, which are
 * cancelled on destroy.
 */
public class TCActivity extends Activity {

	protected ProgressDialog loading;

	protected List<CountDownTimer> timers;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// App.act is set first because the analytics call and the progress dialog below use it.
		App.act = this;

		// Any failure while logging is swallowed, so analytics never stops the screen from
		// opening.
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

		// Some screens set their layout after super.onCreate, so the lookups may find no view.
		try {
			findViewById(R.id.main).setBackgroundColor(LO.backgroundColor);
		} catch (Exception e) {
		}

		try {
			findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);
		} catch (Exception e) {
		}

		// The title extra is a Spanned in some callers, so it is read as any object; without it the
		// logo shows. Screens that set their layout after this have no title bar yet.
		Bundle b = getIntent().getExtras();
		try {
			UI.setTitle(b != null && b.containsKey("title") ? String.valueOf(b.get("title")) : "img");
		} catch (Exception e) {
		}

		// Subclasses show and dismiss this dialog around their own loading work.
		loading = new ProgressDialog(App.act);
		loading.setMessage(getString(R.string.loading));
	}

	@Override
	public void onResume() {
		super.onResume();
		// App.act is set again on resume, so after a return it points to the screen in front.
		App.act = this;
		UI.hideNotification(false);
	}

	@Override
	protected void onStop() {
		try {
			Map<String,String> m = new HashMap<String,String>();
			if(App.curEventId!= null && !App.curEventId.equals(""))
				m.put("event", App.curEventId);
			if(App.curVenueId!= null && !App.curVenueId.equals(""))
				m.put("venue", App.curVenueId);
			if (getIntent().hasExtra("id"))
				m.put("id", getIntent().getStringExtra("id"));
			// The "_stop" suffix pairs this event with the view event logged in onCreate under the
			// same class name.
			TCAnalytics.logEvent(this, getLocalClassName() + "_stop", m);
		} catch (Exception e) {
		}
		FlurryAgent.endTimedEvent(getLocalClassName());
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The launchers' ad timers start each other in a loop, so they are cancelled with the screen.
		if(timers != null) for(CountDownTimer t : timers) t.cancel();
		super.onDestroy();
	}

	/**
	 * Any message posted to this handler shows the sync toast on the current activity.
	 */
	public Handler confhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The toast uses App.act rather than this activity, so it appears on whichever screen
			// is in front.
			Toast.makeText(App.act, R.string.confbagsynced, Toast.LENGTH_SHORT).show();
			super.handleMessage(msg);
		}
	};

}
