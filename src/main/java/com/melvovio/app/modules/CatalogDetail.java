/*
 * Shows one catalog entry, looked up by the "id" intent extra, as a detail screen: its name in the
 * title colors and custom font, an optional image, a shop icon when the entry has a url, and its
 * description with web and phone-number links. shop(View) looks the same row up again and opens
 * its url in a webview.
 */
package com.melvovio.app.modules;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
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

import java.util.regex.Pattern;

public class CatalogDetail extends TCActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the base class's onCreate runs with this
		// view already in place.
		setContentView(R.layout.bus_detail);

		super.onCreate(savedInstanceState);

		TCObject o = DB.getObject("catalog", "id", getIntent().getStringExtra("id"));

		// For id 7 the logged path is "/App/<App.id>/catalog/detail/7".
		TCAnalytics.log(this, "/App/"+App.id+"/catalog/detail/"+o.get("id"), "2");

		UI.setTitle("img");

		findViewById(R.id.main).setBackgroundResource(R.drawable.bg_faq);

		TextView n = (TextView)findViewById(R.id.name);

		Typeface neosans = Typeface.createFromAsset(getAssets(), "fonts/neo_sans.ttf");

		// Subtracting 0x22000000 lowers the alpha byte of the title color by 0x22,
		// making the name bar slightly translucent; this assumes the alpha is at least 0x22 or it
		// wraps into the color bits.
		findViewById(R.id.namecont).setBackgroundColor(LO.titleBackgroundColor-0x22000000);
		n.setTextColor(LO.titleFontColor);
		n.setText(o.get("name"));
		n.setTypeface(neosans);

		// Without an imageurl the icon view is hidden instead of left empty.
		if(o.has("imageurl")){
			new ImageLoader().DisplayImage(o.get("imageurl"), (ImageView)findViewById(R.id.icon), -1);
		}else{
			UI.hide(R.id.icon);
		}



		// The shop icon is only shown for entries with a url, tinted with the title font color.
		if(o.has("url")){
			UI.show(R.id.shopimg);
			((ImageView)findViewById(R.id.shopimg)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_shop, LO.titleFontColor));
		}

		TextView description = (TextView)findViewById(R.id.text);
		// Newlines become <br/> so Html.fromHtml keeps the line breaks, and toString drops any
		// HTML styling, leaving plain text; this must run before Linkify, which adds spans to the
		// text already set.
		UI.setText(R.id.text, Html.fromHtml(o.get("description").replace("\n", "<br/>")).toString());

		Linkify.addLinks(description, Linkify.WEB_URLS);

		// Each match of the patterns below becomes a "tel:" link, e.g. "012/345 678", "+32 2 123
		// 4567" and "0123 45 678"; the last pattern also links any run of three digits.
		String scheme = "tel:";
		Pattern pattern = Pattern.compile("\\d{3}\\/\\d{3}\\ \\d{3}");
		Linkify.addLinks(description, pattern, scheme);

		pattern = Pattern.compile("\\+\\d{2}\\ \\d\\ \\d{3}\\ \\d{4}");
		Linkify.addLinks(description, pattern, scheme);

		pattern = Pattern.compile("\\d{4}\\ \\d{2}\\ \\d{3}");
		Linkify.addLinks(description, pattern, scheme);

		pattern = Pattern.compile("\\d{3}");
		Linkify.addLinks(description, pattern, scheme);

		findViewById(R.id.h2).setVisibility(View.GONE);
	}

	public void shop(View v){
		Actions.openWebview(DB.getObject("catalog", "id", getIntent().getStringExtra("id")).get("url"));
	}
}
