package com.melvovio.app.restoflavor.modules;

import android.content.Intent;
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

public class TeamDetail extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the superclass onCreate runs, so superclass setup can already
		// find views from this layout.
		setContentView(R.layout.resto_team_detail);
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String id = intent.getStringExtra("id");
		// The row is looked up by the "id" extra; a missing row gives an empty object, so the
		// fields below fall back to their defaults.
		TCObject tco = DB.getObject("catalog", "id", id);

		ImageView image = (ImageView) findViewById(R.id.image);
		TextView name = (TextView) findViewById(R.id.name);
		TextView description = (TextView) findViewById(R.id.content);

		findViewById(R.id.separator).setBackgroundColor(LO.titleBackgroundColor);

		FastImageLoader il = new FastImageLoader();
		// An empty default means no thumbnail gives an empty path instead of null.
		String img = tco.get("imagethumb","");
		// relative upload paths are prefixed with the base image url
		if(img.length() >= 6 && ((String) img.subSequence(0, 6)).equalsIgnoreCase("upload"))
		{
			img = getString(R.string.baseimgurl)+img;
		}
		il.DisplayImage(img, image);
		image.setBackgroundResource(R.drawable.resto_stroke_thumbs);

		name.setText(tco.get("name", ""));
		name.setTextColor(LO.titleBackgroundColor); 
		description.setText(Html.fromHtml(tco.get("description", "")));

	}
}
