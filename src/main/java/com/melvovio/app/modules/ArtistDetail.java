/*
 * Shows one row from the sessions table, found by the "id" intent extra. It fills in the name,
 * image and description, and shows a link button for each Facebook, YouTube, Twitter or website
 * value it finds. It lists every session that shares the same name as a performance cell with day,
 * stage and time. The fields filled in onCreate are read later by the click handlers. The star
 * toggles a row in the favorites table, and onResume re-reads that state.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import java.util.List;

public class ArtistDetail extends TCActivity{

	/**
	 * Link targets for the four buttons, set in onCreate. They stay null when no matching value
	 * exists, and the matching button then stays hidden.
	 */
	String id, fb, yt, url, twit;
	/**
	 * Mirrors whether a favorites row exists for this id. onResume recomputes it and star flips
	 * it.
	 */
	boolean favorite;
	TCObject session;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		this.setContentView(R.layout.artistdetail);
		super.onCreate(savedInstanceState);
		
		id = getIntent().getStringExtra("id"); 
		// The screen is driven by a sessions row, not an artist table. Every later lookup uses
		// this row's id or name.
		session = DB.getObject("sessions", "id", id);
		
		TCAnalytics.log(this, "/App/"+App.id+"/sessions/detail/" + id, "2");

		TextView name = (TextView) findViewById(R.id.name);
		name.setBackgroundColor(LO.titleBackgroundColor);
		name.setTextColor(LO.titleFontColor);
		name.setText(session.get("name").toUpperCase());
		
		findViewById(R.id.page).setBackgroundColor(LO.backgroundColor);
		
		UI.setOverlay(R.id.sesfb, R.drawable.sesfb, LO.textcolor);
		UI.setOverlay(R.id.sesweb, R.drawable.sesweb, LO.textcolor);
		UI.setOverlay(R.id.sesyt, R.drawable.sesyt, LO.textcolor);
		UI.setOverlay(R.id.sestwit, R.drawable.sestwit, LO.textcolor);

		((ImageView)findViewById(R.id.icon)).setImageDrawable(LO.artistPlaceholder);
		// The placeholder set just before stays when imageurl is absent or empty. Otherwise the
		// loader replaces it, with no_artist passed as the fallback resource.
		if(session.has("imageurl") && session.get("imageurl").length() > 0) new ImageLoader().DisplayImage(session.get("imageurl"), (ImageView) findViewById(R.id.icon), R.drawable.no_artist);
		UI.setText(R.id.description, session.get("description"));
		
		// Metadata rows are linked to the session by identifier. Rows with a null value and
		// unknown keys are skipped. If a key repeats, the last row wins.
		List<TCObject> metas = DB.getListFromDb("metadata", "identifier", id);
		for(TCObject meta: metas){
			if(meta.get("value") != null){
				if(meta.get("key").equals("facebook")){
					UI.show(R.id.sesfb);
					fb = meta.get("value");	
				} else if(meta.get("key").equals("youtube")){
					UI.show(R.id.sesyt);
					yt = meta.get("value");					
				} else if(meta.get("key").equals("twitter")){
					UI.show(R.id.sestwit);
					twit = meta.get("value");
				}
			}
		}
		
		if(session.has("url")) {
			UI.show(R.id.sesweb);
			url = session.get("url");
		}

		// This runs after the metadata loop, so the session's own twitter field overrides any
		// twitter metadata value.
		if(session.has("twitter")) {
			UI.show(R.id.sestwit);
			twit = session.get("twitter");
		}

		// Performances are matched by name, so one act spread over several session rows shows one
		// cell per row, including this one. If the query returns nothing, the current session
		// becomes the only cell.
		List<TCObject> perf = DB.getListFromDb("sessions", "name", session.get("name", ""));
		if(perf.size() ==0) perf.add(session);
		
		LayoutInflater li = getLayoutInflater();
		if(perf.size() > 0 ){
			for(TCObject p : perf){
				View perfcell = li.inflate(R.layout.performance_cell, null);
				
				TextView location = (TextView) perfcell.findViewById(R.id.stage);
				location.setTextColor(LO.textcolor);
				TextView time = (TextView) perfcell.findViewById(R.id.time);
				time.setTextColor(LO.textcolor);
				TextView day = (TextView) perfcell.findViewById(R.id.day);
				day.setTextColor(LO.textcolor);
				
				// The day label only becomes visible when there is more than one session group.
				// Its text is set either way.
				if(DB.getSize("sessiongroups") > 1) day.setVisibility(View.VISIBLE);
				day.setText(DB.getFirstObject("sessiongroups", "id", p.get("sessiongroupid")).get("name"));
				location.setText(p.get("location"));
				// An "h" separator becomes a colon, so starttime "20h30" and endtime "22h00" show
				// as "20:30 - 22:00". Missing times give " - ".
				time.setText(p.get("starttime","").replace('h', ':') + " - " + p.get("endtime","").replace('h', ':'));
				
				((LinearLayout)findViewById(R.id.container)).addView(perfcell);
			}
		}
	}
	
	/**
	 * Each of the four button handlers opens its stored link in a webview and logs a code "5"
	 * analytics path ending in the link type.
	 */
	public void sesweb(View v){
		Actions.openWebview(url);
		TCAnalytics.log(this, "/App/"+App.id+"/sessions/detail/" + id + "/website", "5");
	}

	public void sesyt(View v){
		Actions.openWebview(yt);
		TCAnalytics.log(this, "/App/"+App.id+"/sessions/detail/" + id + "/youtube", "5");
	}
	
	public void sesfb(View v){
		Actions.openWebview(fb);
		TCAnalytics.log(this, "/App/"+App.id+"/sessions/detail/" + id + "/facebook", "5");
	}
	
	public void sestwit(View v){
		Actions.openWebview(twit);
		TCAnalytics.log(this, "/App/"+App.id+"/sessions/detail/" + id + "/twitter", "5");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// The star only appears when a launcher with moduletypeid 11 exists, and stays hidden when
		// the intent carries a "fav" extra. The state is re-read on each resume, so removals made
		// elsewhere show here.
		if(DB.getSize("launchers", "moduletypeid", "11") != 0){
			if(!getIntent().hasExtra("fav")) UI.show(R.id.star);
			
			if(DB.getSize("favorites", "sessionid", id) > 0) {
				favorite=true;
			} else {
				favorite=false;
			}
			if(favorite){
				((ImageView)findViewById(R.id.star)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_favorites, Color.YELLOW));
			} else{
				((ImageView)findViewById(R.id.star)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_favorites, LO.navigationColor));
			}
		}
	}
	
	/**
	 * Toggles the favorite: it recolours the star, writes or removes the favorites row keyed by
	 * sessionid, and flips the flag. On adding, a dialog offers to open FestivalFavorites. The
	 * dialog does not block, so the flag is set right after it shows.
	 */
	public void star(View v) {
		if(!favorite){
			((ImageView)findViewById(R.id.star)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_favorites, Color.YELLOW));
			DB.write("favorites", "sessionid", id);
			
			new AlertDialog.Builder(this)
				.setMessage(getString(R.string.favo_added))
				.setPositiveButton(R.string.favo_pos, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) { }
	            })
				.setNegativeButton(R.string.favo_show, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						Intent intent = new Intent(ArtistDetail.this, FestivalFavorites.class);
						intent.putExtra("title", "Favorites");
						startActivity(intent);
					}
	            })
	            .show();
			
			favorite=true;
		} else{
			((ImageView)findViewById(R.id.star)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_favorites, LO.navigationColor));
			DB.remove("favorites", "sessionid", id);
			
			favorite=false;
		}
	}
	
}
