/*
 * Shows one catalog row, selected by the "id" extra, as an image, an HTML-rendered name in the
 * title color and an HTML-rendered description; any missing field falls back to an empty string.
 */
package com.melvovio.app.restoflavor.modules;

import android.os.Bundle;
import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.images.FastImageLoader;

public class CatalogDetail extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.resto_catalog_detail);
		super.onCreate(savedInstanceState);
		
		// The id extra goes straight into the catalog lookup and is not checked first.
		String id = getIntent().getStringExtra("id");
		TCObject tco = DB.getObject("catalog", "id", id);
		ImageView image = (ImageView)findViewById(R.id.image);
		TextView name = (TextView)findViewById(R.id.name);
		TextView description = (TextView)findViewById(R.id.content);
		
		FastImageLoader il = new FastImageLoader();
		il.DisplayImage(tco.get("imageurl", ""), image);
		name.setText(Html.fromHtml(tco.get("name", "")));
		name.setTextColor(LO.titleBackgroundColor);
		description.setText(Html.fromHtml(tco.get("description", "")));

	}

}
