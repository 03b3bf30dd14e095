package com.melvovio.app.modules;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;

/**
 * Shows the "url" extra, or the "html" extra, under the "title" extra. "singlecolumn" lays the page
 * out in one column; "noscroll" keeps the page from scrolling.
 */
public class Webview extends TCActivity {

	WebView web;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview);
		super.onCreate(savedInstanceState);

		web = (WebView) findViewById(R.id.webView);
		web.getSettings().setJavaScriptEnabled(true);
		web.getSettings().setBuiltInZoomControls(true);
		// Links open inside this screen, not in another app.
		web.setWebViewClient(new WebViewClient());

		if (getIntent().getBooleanExtra("singlecolumn", false))
			web.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		if (getIntent().getBooleanExtra("noscroll", false)) {
			web.setVerticalScrollBarEnabled(false);
			web.setHorizontalScrollBarEnabled(false);
			web.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					// Only moves are consumed, so the page cannot scroll but taps still reach it.
					return event.getAction() == MotionEvent.ACTION_MOVE;
				}
			});
		}

		// url wins when both extras are present. With neither, the page stays blank.
		if (getIntent().hasExtra("url"))
			web.loadUrl(getIntent().getStringExtra("url"));
		else if (getIntent().hasExtra("html"))
			web.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
	}

}
