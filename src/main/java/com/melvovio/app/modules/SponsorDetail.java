/*
 * Shows a sponsor, loaded from the sponsors table by the "id" extra, with its name as a header,
 * its description, an optional website action and its image. A sponsor without a description opens
 * its website in Webview, if it has one, and calls finish. The tapped website action logs an
 * analytics event and opens the site through Actions.openWebview.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.TCAnalytics;

public class SponsorDetail extends TCActivity {

	private int id;

	@Override
	  public void onCreate(Bundle b) {
	    setContentView(R.layout.sponsordetail);
	    super.onCreate(b);
	    
	    String id = getIntent().getExtras().getString("id");
	    
	    TCAnalytics.log(this, "/App/"+ App.id+ "/sponsors/detail/"+id,"2");
	    
	    final TCObject o = DB.getObject("sponsors", "id", id);
	    // finish() does not end onCreate; the rest of the method still fills the views before the
	    // activity closes.
	    if(!o.has("description")){
	    	if(o.has("website")){
	    		 Intent i = new Intent(this, Webview.class);
	    		 i.putExtra("url", o.get("website"));
	    		 i.putExtra("title", getString(R.string.detail));
	    		 startActivity(i);
	    	}
	    	finish();
	    }
	
	    UI.setText(R.id.name, o.get("name"));
	    // The name is styled as a separator bar, with seperatorBackgroundColor and
	    // separatorTextColor.
	    findViewById(R.id.name).setBackgroundColor(LO.seperatorBackgroundColor);
	    ((TextView)findViewById(R.id.name)).setTextColor(LO.separatorTextColor);	
	    
	    // The three subtitle lines of the layout are not used here.
	    UI.hide(R.id.sub1);
	    UI.hide(R.id.sub2);
	    UI.hide(R.id.sub3);
	    
	    UI.setText(R.id.info, o.get("description"));
	    
	    if (o.has("website")) {
	    	// The action view is shown only when a website exists, and it uses the same colors as
	    	// the name bar.
	    	TextView tv = ((TextView)findViewById(R.id.action));
	    	tv.setVisibility(View.VISIBLE);
	    	tv.setBackgroundColor(LO.seperatorBackgroundColor);
	    	tv.setTextColor(LO.separatorTextColor);
	    	
	    	tv.setText(getString(R.string.showwebsite).toUpperCase());
			tv.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					TCAnalytics.log(SponsorDetail.this, "/App/" + App.id+ "/sponsors/detail/" + o.get("id")+ "/website","5");
					Actions.openWebview(o.get("website"));
				}
			});	
		}
	    // The icon view is hidden when the sponsor has no image.
	    if (o.get("image") != null){
	    	ImageLoader il = new ImageLoader();
	    	il.DisplayImage(o.get("image"), ((ImageView)findViewById(R.id.icon)), R.drawable.icon);
	    }
	    else{
	    	UI.hide(R.id.icon);
	    }
	}
	
	/**
	 * Does nothing; the website view has its own click listener.
	 */
	public void action(View v) {}
}
