/*
 * Builds an alphabetically sorted list of the current event's sessions, one row per distinct name,
 * and opens a detail screen when a row is tapped. onCreate queries the sessions table, turns each
 * row into a list object, sorts the adapter with the name comparator and installs it.
 * onListItemClick reads the id back from the adapter item. showlist offers a dialog that switches
 * to the timeline or day/stage view and finishes this screen when it does.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCListActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCListObject2;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class SessionListAll extends TCListActivity {

	List<TCListObject2> listitems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		this.setContentView(R.layout.listview);
		super.onCreate(savedInstanceState);

		if (getIntent().getBooleanExtra("showtitle", false))
			UI.show(R.id.title);
		else
			UI.hide(R.id.title);
		
		// Any exception here is swallowed, so a missing view or background does not stop the
		// screen from opening.
		try{findViewById(R.id.main).setBackgroundDrawable(LO.lineupBg);}catch(Exception e){}
		try{findViewById(R.id.title).setBackgroundDrawable(LO.dNavbg);}catch(Exception e){}

		listitems = new ArrayList<TCListObject2>();
		
		// GROUP BY name keeps one row per session name, so a session held in several time slots
		// appears once.
		List<TCObject> groups = DB.getQueryFromDb("SELECT * FROM sessions WHERE eventid='"+ App.curEventId+"' GROUP BY name");
		// The placeholder drawable is used only if at least one row has a thumbnail, so a list
		// with no images at all shows no placeholders.
		boolean hasimg = false;
		for (TCObject object : groups) {
			if(object.has("imagethumb")){
				hasimg = true;
				break;
			}
		}
		
		for (TCObject tco : groups) {
			TCListObject2 tlo = new TCListObject2();
			tlo.celLayout = R.layout.cell_festlistview;
			tlo.id = tco.get("id");
			tlo.setField(R.id.text, tco.get("name"));
			tlo.setField(R.id.sub1, null);
			tlo.img = tco.get("imagethumb",null);
			if(hasimg)
				tlo.defaultDrawable=LO.ph;
			tlo.arrow = true;
			listitems.add(tlo);
		}

		getListView().setBackgroundColor(LO.backgroundColor);
		getListView().setDividerHeight(1);
		
		TCListObject2.TCListObjectAdapter2 tca = new TCListObject2.TCListObjectAdapter2(listitems);
		// Clicks look items up through the adapter, so the positions they receive already follow
		// this sorted order.
		tca.sort(sort);
		setListAdapter(tca);
	}
	
	Comparator<TCListObject2> sort = new Comparator<TCListObject2>() {
		@Override
		public int compare(TCListObject2 object1, TCListObject2 object2) {
			// This compares the title text set on each row with plain String.compareTo, which is
			// case-sensitive, so "Zed" sorts before "abc".
			return object1.params.get(R.id.text).compareTo(object2.params.get(R.id.text));
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent;
		// When App.typeid is "10", a tapped row opens the artist detail instead of the session
		// detail.
		if(App.typeid.equals("10")){
			intent = new Intent(this,ArtistDetail.class);
		}else{
			intent = new Intent(this,SessionDetail.class);
		}
		Bundle b = new Bundle();
		b.putString("id", ((TCListObject2) getListAdapter().getItem(position)).id);
		b.putString("title", getString(R.string.detail));
		intent.putExtras(b);
		startActivity(intent);
	}
	
	
	public void showlist(View v){
		// These labels double as the keys tested in onClick, so renaming one needs the matching
		// branch renamed too.
		final CharSequence[] items= {"Timeline","By Day/Stage","Alphabetically"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(items,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				Intent i;
				if (items[item].equals("Timeline")) {
					i = new Intent(SessionListAll.this, TimeLine.class);
					i.putExtra("title", "LINE-UP");
					startActivity(i);
					finish();
				} else if (items[item].equals("By Day/Stage")) {
					i = new Intent(SessionListAll.this, SessionByStage.class);
					i.putExtra("title", "LINE-UP");
					startActivity(i);
					finish();
				} else if (items[item].equals("Alphabetically")) {
					// This list is already the alphabetical view
				}
			}
		}).show();
	}
}
