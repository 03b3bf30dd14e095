/*
 * Shows one news row, looked up by the "id" extra, after logging an analytics hit for it. Rows
 * whose sourceid is "0" or missing show their text as plain text, plus a "read more" bar when a
 * url exists. If such a row has empty text and a url, the url opens in Webview and this activity
 * finishes. Rows with any other source render their raw txt as HTML in a WebView.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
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

public class NewsDetail extends TCActivity {
	TCObject tco;
	static Html.ImageGetter imgGetter = new Html.ImageGetter() {

		public Drawable getDrawable(String source) {
			return null;
		}

	};

	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.bus_newsdetail);
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		final String id = b.getString("id");

		TCAnalytics.log(this, "/App/" + App.id + "/news/detail/" + id, "2");
		
		tco = DB.getObject("news", "id", id);

		UI.setTitle(getString(R.string.newsdetail));

		// Newlines become <br/> first, because Html.fromHtml collapses raw line breaks. toString()
		// then drops the styling but keeps the breaks.
		String txt = Html.fromHtml(tco.get("txt", "").replaceAll("\n", "<br/>")).toString();

		UI.setText(R.id.name, Html.fromHtml(tco.get("title")).toString());

		if (tco.has("image")) {
			ImageLoader imageLoader = new ImageLoader();
			imageLoader.DisplayImage(tco.get("image"),
					(ImageView) findViewById(R.id.icon),
					R.drawable.default_news);
		} else
			UI.hide(R.id.icon);

		TextView n = (TextView) findViewById(R.id.name);
		n.setBackgroundColor(LO.titleBackgroundColor -0x22000000);
		n.setTextColor(LO.titleFontColor);

		if (tco.get("sourceid", "0").equals("0")) {
			// finish() does not end onCreate, so the text view and the read-more bar below are
			// still set up before the activity closes.
			if(txt.equals("")){
				if(tco.has("url")){
					Intent intent = new Intent(NewsDetail.this, Webview.class);
					intent.putExtra("url", tco.get("url"));
					startActivity(intent);
					finish();
				}
			}
			((TextView) findViewById(R.id.text)).setText(txt);
			((TextView) findViewById(R.id.text)).setTextColor(LO.textcolor);
			
			if (tco.has("url")) {
				TextView tv = (TextView) findViewById(R.id.action);
				tv.setVisibility(View.VISIBLE);
				tv.setBackgroundColor(LO.seperatorBackgroundColor);
				tv.setTextColor(LO.separatorTextColor);
				tv.setText(getString(R.string.readmore).toString()
						.toUpperCase());
				tv.setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						TCAnalytics.log(NewsDetail.this, "App/"+App.id+"/news/detail" + id + "/website", "2");
						Actions.openWebview(tco.get("url"));
					}

				});
			}
		} else {
			// For these rows, the scrolling plain-text view is hidden and the raw HTML is loaded
			// instead.
			UI.show(R.id.web);
			((WebView) findViewById(R.id.web)).loadData(tco.get("txt", ""),
					"text/html", "utf-8");
			UI.hide(R.id.sctext);
		}
	}
}
