/*
 * Lists speakers as rows showing name, company and thumbnail, and opens SpeakerDetail for the
 * tapped row. With a "sessionid" extra, only the speakers linked to that session are listed,
 * ordered by name. Otherwise all speakers of the current event are listed, also by name.
 * switchexhisessions simply finishes, returning to the session list that opened this screen.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SpeakerList extends TCListActivity implements AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle b) {
	
		setContentView(R.layout.listview);
		super.onCreate(b);
		
		
		TCAnalytics.log(this, "/App/"+ App.id+ "/speakers","1");
		
		List<TCObject> speakers;
		// A LEFT JOIN starting from speaker_session, so a link row with no matching speaker still
		// yields a row, with null speaker fields.
		if (getIntent().hasExtra("sessionid"))
			speakers = DB.getQueryFromDb("SELECT * FROM speaker_session LEFT JOIN speakers ON speakers.id == speaker_session.speakerid WHERE speaker_session.sessionid == '"+ String.valueOf(getIntent().getStringExtra("sessionid")).replace("'", "''") +"' ORDER BY speakers.name");
		else
			speakers = DB.getListFromDb("speakers", "eventid", App.curEventId, "name");
		
		List<TCListObject2> list = new ArrayList<TCListObject2>();
		
		for (TCObject speaker : speakers) {
			// Maps each view id in cell_tcobject to its text; sub2 is given null.
			HashMap<Integer, String> map = new HashMap<Integer, String>();
			map.put(R.id.text, speaker.get("name"));
			map.put(R.id.sub1, speaker.get("company"));
			map.put(R.id.sub2, null);
			UI.getColorOverlay(R.drawable.icon_speaker, LO.placeholderOverlayColor);

			list.add(new TCListObject2(speaker.get("id"), map, R.layout.cell_tcobject,R.drawable.icon_speaker, speaker.get("imagethumb"), true));
		}
		
		// The adapter's items are TCListObject2 instances, which onItemClick casts back.
		setListAdapter(new TCListObject2.TCListObjectAdapter2(list));
		getListView().setOnItemClickListener(this);
		// Reveals the header button and tints it with navigationColor; tapping it reaches
		// switchexhisessions.
		findViewById(R.id.showsessions).setVisibility(View.VISIBLE);
		((ImageView)findViewById(R.id.showsessions)).setImageDrawable(UI.getColorOverlay(R.drawable.l_events,LO.navigationColor));
	}
	
	@Override
	public void onResume() {
		 UI.getColorOverlay(R.drawable.icon_speaker, LO.placeholderOverlayColor);
		
		super.onResume();
	}
	
	public void switchexhisessions(View v){
		finish();
	}
	
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's id is the speaker id, which SpeakerDetail looks up in the speakers table.
		TCListObject2 tco = (TCListObject2)parent.getAdapter().getItem(position);
		
		Intent intent = new Intent(this, SpeakerDetail.class);
		intent.putExtra("title", "detail"); 
		intent.putExtra("id", tco.id);
		startActivity(intent);	
	}
}
