/*
 * Builds the info screen for the venue App.curVenueId from the local DB: image, address and phone,
 * info text, a schedule of days and times, and fax, website, email and travel rows. Each optional
 * section and its separator are made visible only when that field is non-null. The venue row stays
 * in the info field so the click handlers can open the website, travel text and about page as
 * children of the parent activity group, start mail, or dial and navigate using the tapped text.
 */
package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivityGroup;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;

import java.util.List;

public class Info extends TCActivityGroup {

	/**
	 * Venue row loaded in onCreate; website, travel and email read it later, so they depend on
	 * onCreate having run first.
	 */
	TCObject info;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_info);
		super.onCreate(savedInstanceState);

		info = DB.getFirstObject("venues", "id", App.curVenueId);

		if (info.has("image1")) {
			String img = info.get("image1");
			// Paths longer than six characters that start with "upload", ignoring case, get the
			// baseimgurl string resource prepended, the same rule the catalog slider uses.
			if (img.length() > 6 && ((String) img.subSequence(0, 6)).equalsIgnoreCase("upload")) {
				img = getString(R.string.baseimgurl) + img;
			}
			FastImageLoader fi = new FastImageLoader();
			ImageView iv = (ImageView)findViewById(R.id.icon);
			fi.DisplayImage(img, iv);
		}

		View addressphonewrapper = findViewById(R.id.addressphonewrapper);
		TextView address = (TextView)findViewById(R.id.address);
		TextView phone = (TextView)findViewById(R.id.phone);
		// Address and phone share one wrapper, which is shown if either is present; the separator
		// between them appears only when both are present.
		if(info.get("address") != null) {
			addressphonewrapper.setVisibility(View.VISIBLE);
			address.setVisibility(View.VISIBLE);
			address.setText(info.get("address"));
		}
		if(info.get("telephone") != null) {
			addressphonewrapper.setVisibility(View.VISIBLE);
			phone.setVisibility(View.VISIBLE);
			phone.setText(info.get("telephone"));
		}
		if(info.get("telephone") != null && info.get("address") != null) {
			findViewById(R.id.addressphonesep).setVisibility(View.VISIBLE);
		}

		TextView infotv = (TextView)findViewById(R.id.info);
		if(info.get("info") != null) {
			infotv.setVisibility(View.VISIBLE);
			infotv.setText(info.get("info"));
		}
		
		// Every schedules row becomes one label in the days column and one in the times column,
		// added in the same order, so each day lines up with its caption.
		List<TCObject> schedule = DB.getListFromDb("schedules");
		if(schedule.size() > 0) {
			findViewById(R.id.schedule).setVisibility(View.VISIBLE);
			findViewById(R.id.sepschedule).setVisibility(View.VISIBLE);
		}
		LinearLayout days = (LinearLayout)findViewById(R.id.days);
		LinearLayout times = (LinearLayout)findViewById(R.id.times);
		for (TCObject tco : schedule) {
			TextView tv = new TextView(this);
			tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tv.setTextColor(Color.parseColor("#8a8989"));
			tv.setTextSize(14);
			tv.setText(tco.get("key"));
			days.addView(tv);
			
			TextView tv1 = new TextView(this);
			tv1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			tv1.setTextColor(Color.parseColor("#8a8989"));
			tv1.setTextSize(14);
			tv1.setText(tco.get("caption"));
			times.addView(tv1);
		}
		if(info.get("fax") != null) {
			findViewById(R.id.fax).setVisibility(View.VISIBLE);
			findViewById(R.id.sepfax).setVisibility(View.VISIBLE);
			TextView fax = (TextView) findViewById(R.id.faxtv);
			fax.setText(info.get("fax"));
		}
		if(info.get("website") != null) {
			findViewById(R.id.website).setVisibility(View.VISIBLE);
			findViewById(R.id.sepwebsite).setVisibility(View.VISIBLE);
			TextView websitetv = (TextView) findViewById(R.id.websitetv);
			websitetv.setText(info.get("website"));
		}
		if(info.get("email") != null) {
			findViewById(R.id.email).setVisibility(View.VISIBLE);
			findViewById(R.id.sepemail).setVisibility(View.VISIBLE);
			TextView emailtv = (TextView) findViewById(R.id.emailtv);
			emailtv.setText(info.get("email"));
		}
		if(info.get("travelinfo") != null) {
			findViewById(R.id.travel).setVisibility(View.VISIBLE);
			findViewById(R.id.septravel).setVisibility(View.VISIBLE);
			TextView traveltv = (TextView) findViewById(R.id.traveltv);
			traveltv.setText(info.get("travelinfo"));
		}
		

		TextView about = (TextView)findViewById(R.id.abouttv);
		TCObject app = DB.getFirstObject("app");
		// The about label text changes only when the app row has a channel equal to "9".
		if(app.has("channel") && app.get("channel").equals("9")) {
			about.setText("Northwind Telecom Apps");
		}
	}

	/**
	 * Opens the venue website in Webview under the child key "about", which about() also uses. The
	 * parent must be a TCActivityGroup, or the cast throws ClassCastException.
	 */
	public void website(View v) {
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("noscroll", true);
		intent.putExtra("title", info.get("name"));
		intent.putExtra("url", info.get("website"));

		((TCActivityGroup)getParent()).startChildActivity("about", intent);
	}

	/**
	 * Strips HTML from travelinfo and passes the plain text to Webview in the "html" extra, under
	 * the child key "travelInfo".
	 */
	public void travel(View v) {
		String travinfo = info.get("travelinfo");
		travinfo = Html.fromHtml(travinfo).toString();
		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("html", travinfo);
		intent.putExtra("title", "Travel Info");
		((TCActivityGroup)getParent()).startChildActivity("travelInfo", intent);
	}
	public void about(View v) {
		TCObject app = DB.getFirstObject("app"); 

		Intent intent = new Intent(this, Webview.class);
		intent.putExtra("noscroll", true);
		// Title and URL depend on the app row: any channel is appended as a channelid query
		// parameter, and channel "9" also changes the title.
		String title = "About Appmakers";
		if(app.has("channel") &&  app.get("channel").equals("9")) {
			title = "Northwind Telecom Apps";
		}
		intent.putExtra("title", title);

		String url = "http://appmakers.example/aboutus/mobile";
		if(app.has("channel")) { 
			url += "?channelid=" + app.get("channel");
		}		
		intent.putExtra("url", url);

		((TCActivityGroup)getParent()).startChildActivity("about", intent);
	}

	public void email(View v) {
		Actions.doMail(info.get("email"));
	}

	/**
	 * Dials whatever text the tapped view shows, so this must be wired to a TextView that holds
	 * the number; navigate below reads its address the same way.
	 */
	public void call(View v) {
		TextView tv = (TextView)v;
		Actions.doCall(tv.getText().toString());
	}

	public void navigate(View v) {
		TextView tv = (TextView)v;
		Actions.doNavigate(tv.getText().toString());
	}
}
