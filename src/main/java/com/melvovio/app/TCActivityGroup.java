/*
 * Hosts child activities as a stack of ids and shows the top child's window as its own content. On
 * create it makes itself App.act, starts a Flurry session and timed event, styles the layout, sets
 * the title and, when sponsor ads exist, cycles their images with chained timers. finishFromChild
 * pops the stack, and the Back key finishes App.act.
 */
package com.melvovio.app;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.flurry.android.FlurryAgent;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCActivityGroup extends ActivityGroup{

	/**
	 * Ids of started children in start order; the last entry is the one on screen, and
	 * finishFromChild removes it.
	 */
	private ArrayList<String> idList;
	protected ProgressDialog loading;
	
	protected List<CountDownTimer> timers;
	/** The timed event's parameters, kept to start it again in onRestart. */
	private Map<String, String> m;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(idList == null) {
			idList = new ArrayList<String>();
		}
		
		App.act = this;
		
		m = new HashMap<String, String>(); 
		if(App.curEventId!=null && !App.curEventId.equals(""))
			m.put("event", App.curEventId);
		if(App.curVenueId!=null && !App.curVenueId.equals(""))
			m.put("venue", App.curVenueId);
		if(getIntent().hasExtra("id"))
			m.put("id", getIntent().getStringExtra("id"));
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		FlurryAgent.logEvent(App.act.getLocalClassName(), m, true);
		
		// Each styling call is wrapped so a layout without that view, where findViewById returns
		// null, does not stop onCreate.
		try { findViewById(R.id.main).setBackgroundColor(LO.backgroundColor); } catch (Exception e) { }
		try { findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg); } catch (Exception e) { }

		Bundle b = getIntent().getExtras();
		if(b!=null && b.containsKey("title")) {
			try { UI.setTitle(b.getString("title")); } catch (Exception e) { e.printStackTrace(); }
		}
		
		// Without extras or without a title key, the title falls back to "img".
		if(b==null || !b.containsKey("title")) {
			UI.setTitle("img");
		}
		
		// Ads for this app ordered by order_value; the sponsor view is shown only when at least
		// one ad exists and the layout has that view.
		List<TCObject> s = DB.getListFromDb("ad", "appid", App.id, "order_value");
		if(s.size() > 0 && findViewById(R.id.sponsor) != null) {
			UI.show(R.id.sponsor);

	    	timers = new ArrayList<CountDownTimer>();
	    	int count = 0;
	    	// Only ads with an image are counted, and that count decides where the chain wraps:
	    	// with three such ads, timer 2 finishing sees 2+1 == 3 and restarts timer 0.
	    	for(TCObject o:s)
	    		if(o.has("image"))
	    			count++;
	    	final int fincount = count;
	    	final ImageView iv = (ImageView) findViewById(R.id.sponsor);
	    	// Each ad timer shows its image, then starts the next one (wrapping to the first)
	    	for(int i=0;i<s.size();i++){
	    		final TCObject o1 = s.get(i);
	    		final int temp = i;
	    		// Duration and interval are both the ad's "time" in seconds times 1000, so
	    		// onFinish fires once per period: "5" gives 5000 ms. A missing or non-numeric time
	    		// throws NumberFormatException here.
	    		timers.add(new CountDownTimer(Long.parseLong(o1.get("time"))*1000, Long.parseLong(o1.get("time"))*1000) {

					@Override
					public void onTick(long millisUntilFinished) { }

					@Override
					public void onFinish() {
						// The timer shows its own ad's image when its period ends, then hands over
						// to the next timer.
						iv.setImageBitmap(new FastImageLoader().getBitmap(o1.get("image")));
						try {
							if(temp+1 == fincount) {
								timers.get(0).start();
							} else {
								timers.get(temp+1).start();
							}
						} catch (Exception e) {}
					}
				});
	    	}
	    	// Starts the chain; each timer afterwards starts the next one itself.
	    	timers.get(0).start();
	    }
		
		// Built with the App.act context set above and left unshown here; the field is protected
		// for use elsewhere.
		loading = new ProgressDialog(App.act);
		loading.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        loading.setMessage(getString(R.string.loading));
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
		// This ends the timed event and session started in onCreate or onRestart, keyed by this
		// group's class name.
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
		// A resumed group becomes App.act again, so calls through App.act, onBackPressed included,
		// reach it.
		App.act = this;
	}
	
	@Override
	public void finishFromChild(Activity child){
		LocalActivityManager manager = getLocalActivityManager();
		int index = idList.size()-1;
		if (index<1) {
			finish();
		} else {
			manager.destroyActivity(idList.get(index), true);
			idList.remove(index);
			index--;
			String lastId = idList.get(index);
			Intent lastIntent = manager.getActivity(lastId).getIntent();
			Window newWindow = manager.startActivity(lastId, lastIntent);
			setContentView(newWindow.getDecorView());
		}
	}
	
	/**
	 * The id is pushed only when a window came back, so the stack holds only children that were
	 * actually shown.
	 */
	public void startChildActivity(String Id, Intent intent){
		Window window = getLocalActivityManager().startActivity(Id, intent);
		if (window != null) {
			idList.add(Id);
			setContentView(window.getDecorView());
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back is consumed on key down so that its action runs once, on key up.
    	if (keyCode == KeyEvent.KEYCODE_BACK) return true;
		return super.onKeyDown(keyCode, event);
    }
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
	    if (keyCode == KeyEvent.KEYCODE_BACK) { 
	        onBackPressed(); 
	        return true; 
	    } 
	    return super.onKeyUp(keyCode, event); 
    }
	
	@Override
	public void onBackPressed() {
		// Finishes App.act, which onCreate and onResume set to this group.
		App.act.finish();
	}
}
