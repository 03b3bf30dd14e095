/*
 * Launcher screen that logs a launcher view under the current App.id and sets a bundled bold font
 * on its three labels. It also offers three actions bound from views: a phone call, the tips
 * module list and an info screen.
 */
package com.melvovio.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.modules.GroupList;
import com.melvovio.app.modules.business.Info;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.tcanalytics.TCAnalytics;

public class TCSecurailLauncher extends TCActivity
{		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.securail_launcher);
		
		TCAnalytics.log(this, "/App/" + App.id + "/launcher", "1");
		
		super.onCreate(savedInstanceState);
		
		setupTextviews();
	}
	
    public void setupTextviews(){
    	TextView bel = (TextView) findViewById(R.id.bel);
    	TextView info = (TextView) findViewById(R.id.info);
    	TextView tips = (TextView) findViewById(R.id.tips);
    	
    	// createFromAsset throws if the font asset is missing, which would abort onCreate.
    	Typeface neosans = Typeface.createFromAsset(getAssets(), "fonts/neo_sans_bold.otf");
    	bel.setTypeface(neosans);
    	info.setTypeface(neosans);
    	tips.setTypeface(neosans);
    	
    }
    
	/**
	 * Dials a fixed number through Actions.doCall.
	 */
	public void call(View v) {
		Actions.doCall("0800 00 000");
	}
    
    public void tips(View v) {
    	Intent intent = new Intent(this, GroupList.class);
    	// GroupList receives the "module" value of the first launcher row whose moduletypeid is
    	// "24", so it opens that module.
    	intent.putExtra("module", DB.getFirstObject("launchers", "moduletypeid", "24").get("module"));
		startActivity(intent);
	}
    
    public void info(View v) {
    	Intent intent = new Intent(this, Info.class);
    	startActivity(intent);
	}
	
}
