/*
 * Shows the info screen for the current venue. It logs an analytics hit and titles the page from
 * the intent or, failing that, the venue name. It styles that title with a bundled font, shows
 * image1 if the row has one, and fills the text view with the info field.
 */
package com.melvovio.app.modules.business;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.tcanalytics.TCAnalytics;

public class Info extends TCActivity {
	
	@Override
	public void onCreate(Bundle b){
		setContentView(R.layout.bus_info);
		super.onCreate(b);
		
		TCObject o = DB.getObject("venues", "id", App.curVenueId);
		
		TCAnalytics.log(this,"/App/"+App.id+"/eventinfo","2");
		
		UI.setTitle("img");
		String title = getIntent().getStringExtra("title");
		
		findViewById(R.id.main).setBackgroundResource((R.drawable.bg_faq));
		
		// Falls back to the venue name; either value must still be non-empty for the capitalising
		// below.
		if(title == null)title = o.get("name");
		
		UI.setText(	R.id.name,title.substring(0,1).toUpperCase()+title.substring(1).toLowerCase());
		TextView n = (TextView) findViewById(R.id.name);
		
		Typeface neosans = Typeface.createFromAsset(Info.this.getAssets(), "fonts/neo_sans.ttf");
		
		// lowers the alpha of the title background colour
		findViewById(R.id.name).setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
		n.setTextColor(LO.titleFontColor);
		n.setTypeface(neosans);
		
		if(o.has("image1")){
			new ImageLoader().DisplayImage(o.get("image1"), ((ImageView)findViewById(R.id.icon)),-1);
		}else{
			// Without image1 the icon view is removed from the layout, not just hidden, so it
			// takes no space.
			findViewById(R.id.icon).setVisibility(View.GONE);
		}
		
		UI.setText(R.id.text, o.get("info"));
	}
}
