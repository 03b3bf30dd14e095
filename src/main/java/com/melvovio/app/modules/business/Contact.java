/*
 * Builds the contact screen for the current venue. It loads the venue row whose id is
 * App.curVenueId and shows a capitalised title from the intent. It then adds one cell per contact
 * field the row has, each with its icon and, except for fax, a click action. A last cell, always
 * added, opens a Webview on a fixed about page.
 */
package com.melvovio.app.modules.business;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

public class Contact extends TCActivity {		
		
	@Override
	public void onCreate(Bundle b){
		// The layout is set before super.onCreate, so the superclass already runs with bus_contact
		// in place.
		setContentView(R.layout.bus_contact);
		
		super.onCreate(b);
	
		// Final because the click listeners below capture it and read the field again when tapped.
		final TCObject o = DB.getObject("venues","id",App.curVenueId);
		
		
		
		
		
		UI.setTitle("img");
		
		String title = getIntent().getStringExtra("title");
		
		// The title extra must be non-null and non-empty, since substring(0,1) is taken; for
		// example "dINNER menu" becomes "Dinner menu".
		UI.setText(	R.id.name,title.substring(0,1).toUpperCase()+title.substring(1).toLowerCase());
		TextView n = (TextView) findViewById(R.id.name);
		
		// lowers the alpha of the title background colour
		n.setBackgroundColor(LO.titleBackgroundColor - 0x22000000);
		n.setTextColor(LO.titleFontColor);
		
		if(o.has("address")) 	UI.addCell(o.get("address"),	new OnClickListener(){ public void onClick(View v) {						Actions.doNavigate(o.get("address"));						} },R.drawable.icon_navigate_black);
		if(o.has("telephone")) 	UI.addCell(o.get("telephone"),	new OnClickListener(){ public void onClick(View v) {						Actions.doCall(o.get("telephone"));							} },R.drawable.icon_phone_black);
		if(o.has("fax")) 		UI.addCell(o.get("fax"),			null,R.drawable.icon_fax);
		if(o.has("email")) 		UI.addCell(o.get("email"),		new OnClickListener(){ public void onClick(View v) { 					Actions.doMail(o.get("email"));								} },R.drawable.icon_email_black);
		// Shows a fixed label, not the address itself; the URL is only read from the row on tap.
		if(o.has("website")) 	UI.addCell( getString(R.string.showwebsite), new OnClickListener(){ public void onClick(View v) {	Actions.openWebview(o.get("website"));										} },R.drawable.icon_website_black);
		
		UI.addCell( getString(R.string.abouttap),		new OnClickListener(){ public void onClick(View v) {
			Intent i = new Intent(Contact.this,Webview.class);
			i.putExtra("noscroll", true);
			i.putExtra("url", "http://appmaker.example/aboutus/mobile");
			startActivity(i);
		}} ,R.drawable.icon_tc);
	}
}
