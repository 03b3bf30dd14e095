/*
 * Shows one session, looked up by the "id" extra, and lets the user add it to favorites. onCreate
 * fills the views from the session row and hides the favorite button when the session is already
 * stored. result and startlist open the session's url and twitter fields in Webview, and addToFav
 * writes the favorite row.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;

public class ProgramDetail extends TCActivity{

	/**
	 * Session row loaded in onCreate; result, startlist and addToFav all read it, so they rely on
	 * onCreate having found the row.
	 */
	private TCObject oEvents;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.programdetail);
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		String id = extras.getString("id");
		oEvents = DB.getObject("sessions", "id", id);
		// Number of favorite rows for this session; any count above zero hides the add button, so
		// a stored session is not offered again.
		int oFav = DB.getSize("favorites", "sessionid", id);
		if(oFav>0)
			findViewById(R.id.favo).setVisibility(View.GONE);
		else 
			findViewById(R.id.favo).setVisibility(View.VISIBLE);
		try{
			UI.setTitle(getString(R.string.programdetail));
			UI.setText(R.id.name, oEvents.get("name"));
			UI.setText(R.id.sub1, oEvents.get("starttime")+" - "+oEvents.get("endtime"));
			UI.setText(R.id.sub2, oEvents.get("location").toUpperCase());
			UI.setText(R.id.sub3, oEvents.get("date"));
			UI.setText(R.id.info, Converter.unicodeToString(oEvents.get("description")));

			ImageLoader imageLoader=new ImageLoader();
			imageLoader.DisplayImage(oEvents.get("imageurl"),(ImageView)findViewById(R.id.img),R.drawable.icon);

			// With no url the result label gets the resultstartlistcolor colour, and tapping it
			// then does nothing.
			if(oEvents.get("url") == null){
				TextView tv = (TextView) findViewById(R.id.result);
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}
			// Same for the startlist label when the session has no twitter field.
			if(oEvents.get("twitter") == null){
				TextView tv = (TextView) findViewById(R.id.startlist);
				tv.setTextColor(getResources().getColor(R.color.resultstartlistcolor));
			}
		}
		catch(Exception e){

		}

	}


	/**
	 * Opens the url field in Webview; a null or empty url leaves the screen as it is.
	 */
	public void result(View v){
		if(oEvents.get("url") == null || oEvents.get("url").equalsIgnoreCase(""))
			return;

		Intent intent = new Intent(this, Webview.class);
		Bundle b = new Bundle();

		b.putString("url", oEvents.get("url"));

		intent.putExtras(b);
		startActivity(intent);
	}
	/**
	 * Works like result but with the twitter field, which is still passed under the "url" key.
	 */
	public void startlist(View v){
		if(oEvents.get("twitter") == null || oEvents.get("twitter").equalsIgnoreCase(""))
			return;

		Intent intent = new Intent(this, Webview.class);
		Bundle b = new Bundle();

		b.putString("url", oEvents.get("twitter"));

		intent.putExtras(b);
		startActivity(intent);
	}
	
	public void addToFav(View v){
		// Stores the session id; the button is hidden right after, so this screen cannot write the
		// same row twice.
		DB.write("favorites", "sessionid", oEvents.get("id"));
		
		findViewById(R.id.favo).setVisibility(View.GONE);
		
		// The positive button only closes the dialog; the negative button opens Favorites.
		new AlertDialog.Builder(this)
        .setMessage(getString(R.string.favo_added))
        .setTitle(getString(R.string.favo_title))
        .setPositiveButton(R.string.favo_pos, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               //Nothing
            }
        })
        .setNegativeButton(R.string.favo_neg, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int whichButton)
            {
               startActivity(new Intent(getApplicationContext(), Favorites.class));
            }
        })
        .show();
	}

}
