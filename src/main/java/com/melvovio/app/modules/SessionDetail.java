/*
 * Shows one session, found by the "id" extra, and lets the user star it as a favourite or add it
 * to the personal programme. onCreate fills the texts, image and optional cells once. onResume
 * rereads both flags from the favorites and persprog tables, so a change made on another screen
 * shows on return. Each toggle first writes or deletes the row, then flips its flag, then redraws
 * through setStar or setPersCell; only adding opens the added() dialog.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.TCAnalytics;

/**
 * One session (the newer form of ProgramDetail): its times, place, day, description and image, a
 * cell to its speakers, the favourite star (module 11, as in ArtistDetail) and the personal
 * programme cell (module 43, as in ExhibitorDetail).
 */
public class SessionDetail extends TCActivity {

	String id;
	TCObject session;
	boolean favorite, persprog;
	Cell persprogcell;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sessiondetail);
		super.onCreate(savedInstanceState);

		id = getIntent().getStringExtra("id");
		// getObject gives an empty TCObject when no row matches, so the reads below get null or
		// their defaults instead of throwing.
		session = DB.getObject("sessions", "id", id);

		TCAnalytics.log(this, "/App/" + App.id + "/sessions/detail/" + id, "2");

		UI.setText(R.id.name, Converter.unicodeToString(session.get("name")));
		// Stored times such as "20h30" show as "20:30"; a missing time becomes "", leaving " - ".
		UI.setText(R.id.sub1, session.get("starttime", "").replace('h', ':') + " - " + session.get("endtime", "").replace('h', ':'));
		UI.setText(R.id.sub2, session.get("location"), true);
		// The session group is the day; a missing group again yields an empty object rather than
		// an exception.
		UI.setText(R.id.sub3, DB.getObject("sessiongroups", "id", session.get("sessiongroupid")).get("name"), true);
		UI.setText(R.id.info, Converter.unicodeToString(session.get("description")), true);
		if (session.has("imageurl"))
			new ImageLoader().DisplayImage(session.get("imageurl"), (ImageView) findViewById(R.id.img), 0);
		else
			UI.hide(R.id.img);

		// The speakers cell appears only when at least one speaker_session row links to this
		// session; SpeakerList gets the session id to filter by.
		if (DB.getSize("speaker_session", "sessionid", id) > 0) {
			UI.addCell(getString(R.string.speakers), new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(SessionDetail.this, SpeakerList.class);
					intent.putExtra("title", getString(R.string.speakers));
					intent.putExtra("sessionid", id);
					startActivity(intent);
				}
			}, UI.getColorOverlay(R.drawable.icon_speaker, LO.actionImageOverlayColor)).setBackgroundResource(R.drawable.border);
		}

		// Without a module 43 launcher the cell is never made and persprogcell stays null, which
		// setPersCell checks.
		if (DB.getSize("launchers", "moduletypeid", "43") > 0) {
			persprogcell = UI.addCell(getString(R.string.addtopersprog), new View.OnClickListener() {
				public void onClick(View v) {
					// persprog was set in onResume, which runs before any click, so it matches the
					// stored state.
					if (persprog) {
						DB.remove("persprog", "sessionid", id);
						persprog = false;
					} else {
						DB.write("persprog", "sessionid", id);
						TCAnalytics.log(SessionDetail.this, "/App/" + App.id + "/sessions/detail/" + id + "/personalProgramma", "5");
						persprog = true;
						added(R.string.addedtopersprog, R.string.showprog, PersonalProgramma.class);
					}
					setPersCell();
				}
			}, UI.getColorOverlay(R.drawable.icon_persprog, LO.actionImageOverlayColor));
			persprogcell.setBackgroundResource(R.drawable.border);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Read here rather than in onCreate so that coming back from Favorites or
		// PersonalProgramma, opened through added(), shows what was changed there.
		favorite = DB.getSize("favorites", "sessionid", id) > 0;
		persprog = DB.getSize("persprog", "sessionid", id) > 0;
		setPersCell();
		// The star is shown and drawn only when some launcher has module type 11.
		if (DB.getSize("launchers", "moduletypeid", "11") != 0) {
			UI.show(R.id.star);
			setStar();
		}
	}

	/** Toggles the favourites row of this session. */
	public void star(View v) {
		if (favorite) {
			DB.remove("favorites", "sessionid", id);
		} else {
			DB.write("favorites", "sessionid", id);
			added(R.string.favo_added, R.string.favo_show, Favorites.class);
		}
		favorite = !favorite;
		setStar();
	}

	private void setStar() {
		((ImageView) findViewById(R.id.star)).setImageDrawable(UI.getColorOverlay(R.drawable.icon_favorites, favorite ? Color.YELLOW : LO.navigationColor));
	}

	private void setPersCell() {
		if (persprogcell != null)
			persprogcell.setText(getString(persprog ? R.string.removepersprog : R.string.addtopersprog));
	}

	/** Tells that the session was added, offering to open the list it was added to. */
	private void added(int message, int show, final Class<?> list) {
		// The positive button has no listener and only closes the dialog; the negative one opens
		// the list the session went into.
		new AlertDialog.Builder(this)
				.setMessage(getString(message))
				.setPositiveButton(R.string.favo_pos, null)
				.setNegativeButton(show, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						startActivity(new Intent(SessionDetail.this, list));
					}
				}).show();
	}
}
