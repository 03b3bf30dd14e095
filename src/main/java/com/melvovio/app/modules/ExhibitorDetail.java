/*
 * Shows one exhibitor. The record is found by id, or by a name match that ignores case and
 * apostrophes. The name, booth, description and image are filled in, and then bordered action
 * cells are added only for the data that exists: pictures, map position, website, phone, sessions,
 * e-mail, address and group items. Two toggle cells, for the conference bag and the personal
 * programme, appear only when a launcher with module type 42 or 43 exists. The favorite and
 * persprog flags mirror database rows. onResume recomputes both flags, and setFavCell and
 * setPersCell relabel the cells. An add to the conference bag goes through User.getUserEmail,
 * which reaches addToConferenceBag by reflection.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.ImageLoader;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.TCAnalytics;

import java.util.List;

public class ExhibitorDetail extends TCActivity {
	/**
	 * confcell and persprogcell stay null unless their launcher module exists, so every use checks
	 * for null.
	 */
	private Cell confcell, persprogcell, favoritecell;
	private TCObject tco;
	/**
	 * Both flags are set from the database in onResume and flipped by the toggle cells.
	 */
	private boolean favorite = false, persprog = false;
	private int id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);

		// Every added cell gets this one params object, with 10-pixel margins on each side.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);

		UI.hide(R.id.date);
		UI.hide(R.id.time);
		UI.hide(R.id.sepInfo);
		UI.setColor(R.id.location, 1);

		Bundle b = getIntent().getExtras();
		if (b.containsKey("id")) {
			String id = b.getString("id");
			tco = DB.getObject("exhibitors", "id", id);
		}

		// Names are lowercased and stripped of apostrophes on both sides, so "O'Hara" matches
		// "ohara". The loop does not stop at a match, so the last match wins, and a match replaces
		// a record already found by id.
		if (b.containsKey("name")) {
			String name = b.getString("name").toLowerCase().replace("'", "");
			List<TCObject> temp = DB.getListFromDb("exhibitors");
			for (TCObject o : temp) {
				if (o.get("name").toLowerCase().replace("'", "").equals(name))
					tco = o;
			}
		}

		// Everything from here on reads tco, so one of the two lookups above must have found a
		// record.
		TCAnalytics.log(this, "/App/" + App.id + "/exhibitors/detail/"
				+ tco.get("id"), "2");

		UI.setTitle(this.getString(R.string.exhibitordetail));

		((TextView) findViewById(R.id.name)).setText(Html.fromHtml(
				tco.get("name", "")).toString());
		// The booth value follows the localized location label; without a booth the label is
		// cleared.
		if (tco.has("booth"))
			UI.setText(R.id.location, getString(R.string.location)
					+ tco.get("booth", "null"));
		else
			UI.setText(R.id.location, "");

		findViewById(R.id.ll3).setBackgroundResource(R.drawable.border);

		// The description is converted from HTML and then through Converter. Text of two
		// characters or fewer hides both the info view and its separator.
		String text = Converter.unicodeToString(Html.fromHtml(
				tco.get("description", "")).toString());
		if (text.length() > 2)
			UI.setText(R.id.info, text);
		else {
			findViewById(R.id.sepInfo).setVisibility(View.GONE);
			findViewById(R.id.info).setVisibility(View.GONE);
		}

		if (tco.has("x1") && !tco.get("x1").equals("0")) {
		}

		DB.getListFromDb("exhicats", "exhibitorid",
				tco.get("id"));
		// The group-items rows for this exhibitor decide later whether the group cell is added.
		List<TCObject> artists = DB.getListFromDb("groupitems", "itemid",
				tco.get("id"));

		// The default exhibitor drawable is passed to the loader alongside the image URL.
		new ImageLoader().DisplayImage(tco.get("imageurl"),
				(ImageView) findViewById(R.id.icon), R.drawable.l_def_exhibitors);

		// The column argument carries an extra condition ahead of tableId, so only image rows of
		// type exhibitor are counted.
		if (DB.getSize("image", "tableName == 'exhibitor' AND tableId",
				tco.get("id")) > 0) {
			Cell c = UI.addCell(R.string.showmorepics,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(App.act, ImagesList.class);
							i.putExtra("title",
									ExhibitorDetail.this.getResources()
											.getString(R.string.showmorepics));
							// ImagesList gets the same filter as a WHERE clause, so it shows
							// exactly the images counted above.
							i.putExtra("where",
									"WHERE tableName == 'exhibitor' AND tableId == "
											+ tco.get("id"));
							startActivity(i);
						}
					}, R.drawable.frame);
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		// A map cell needs an x1 value other than "0". It passes x1, y1, the name and mapid to
		// MapV2, with type "id".
		if (tco.has("x1") && !tco.get("x1").equalsIgnoreCase("0")) {
			Cell c = UI.addCell(getString(R.string.showonmap),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(App.act, MapV2.class);
							i.putExtra("x", tco.get("x1"));
							i.putExtra("y", tco.get("y1"));
							i.putExtra("title", tco.get("name"));
							i.putExtra("id", tco.get("mapid"));
							i.putExtra("type", "id");
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_map_white,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		if (tco.has("web")) {
			Cell c = UI.addCell(getString(R.string.showwebsite),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Each tracked action adds its own suffix to the detail path; website,
							// call and e-mail use category "5".
							TCAnalytics.log(ExhibitorDetail.this, "/App/"
									+ App.id + "/exhibitors/detail/"
									+ tco.get("id") + "/website", "5");

							Intent i = new Intent(App.act, Webview.class);
							i.putExtra("url", tco.get("web"));
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_website,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		if (tco.has("tel")) {
			Cell c = UI.addCell(tco.get("tel"), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TCAnalytics.log(ExhibitorDetail.this, "/App/" + App.id
							+ "/exhibitors/detail/" + tco.get("id") + "/call",
							"5");

					Actions.doCall(tco.get("tel"));
				}
			}, UI.getColorOverlay(R.drawable.icon_tel,
					LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		// The id is matched as a whole entry of the comma-separated speaker column, as
		// SessionsOfSpeaker lists them.
		if (DB.getSizeForQuery("SELECT count(*) FROM sessions WHERE ',' || replace(speaker, ' ', '') || ',' LIKE '%,"
				+ tco.get("id", "") + ",%'") > 0) {
			// For example, speaker "12, 34" becomes ",12,34,", which matches the pattern for id 34
			// but not for id 3.
			Cell c = UI.addCell(getString(R.string.showsessions),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent i = new Intent(ExhibitorDetail.this,
									SessionsOfSpeaker.class);
							// SessionsOfSpeaker receives the exhibitor id as its "id" extra.
							i.putExtra("id", tco.get("id", ""));
							i.putExtra("title", "SESSIONS");
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_session,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		if (tco.has("email")) {
			// The label shows the e-mail with HTML removed, but doMail receives the raw field.
			Cell c = UI.addCell(
					Html.fromHtml(tco.get("email", "")).toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							TCAnalytics.log(ExhibitorDetail.this, "/App/"
									+ App.id + "/exhibitors/detail/"
									+ tco.get("id") + "/email", "5");

							Actions.doMail(tco.get("email"));
						}
					}, UI.getColorOverlay(R.drawable.icon_email,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		if (tco.has("address")) {
			Cell c = UI.addCell(
					Html.fromHtml(tco.get("address", "")).toString(),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The address tap is logged as travelinfo with category "2", unlike
							// the other actions.
							TCAnalytics.log(ExhibitorDetail.this, "/App/"
									+ App.id + "/exhibitors/detail/"
									+ tco.get("id") + "/travelinfo", "2");

							Actions.doNavigate(tco.get("address"));
						}
					},
					UI.getColorOverlay(R.drawable.icon_navigate_white,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		// artists was loaded earlier from groupitems, keyed by this exhibitor's id.
		if (artists.size() > 0) {
			Cell c = UI.addCell(getString(R.string.exhiartists),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							Intent i = new Intent(App.act, GroupListNEW.class);
							i.putExtra("title", getString(R.string.categorieen));
							i.putExtra("groupitemsid", tco.get("id"));
							startActivity(i);
						}
					}, UI.getColorOverlay(R.drawable.icon_categories,
							LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
		}

		// The conference-bag cell appears only when some launcher has module type 42.
		if (DB.getSize("launchers", "moduletypeid", "42") > 0) {
			confcell = UI
					.addCell(
							getString(R.string.addtoconferencebag),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Removal is a soft delete: deleted is set to 1 and synced to
									// 0. onResume then treats the row as gone, and the sync below
									// can push the change.
									if (favorite) {

										ContentValues cv = new ContentValues();
										cv.put("deleted", "1");
										cv.put("synced", "0");
										DB.update(
												"personal",
												cv,
												"type == 'confbag' AND tableid =='"
														+ tco.get("id") + "'");
										favorite = false;
										setFavCell();
									} else {

										// asks for the user's e-mail, then invokes addToConferenceBag
										try {
											// getDeclaredMethod finds addToConferenceBag by name,
											// so it must stay a parameterless method with that
											// name. A lookup failure is caught and printed, and
											// favorite stays unchanged.
											User.getUserEmail(
													ExhibitorDetail.this,
													ExhibitorDetail.class
															.getDeclaredMethod("addToConferenceBag"));
											// favorite turns true once getUserEmail returns
											// without throwing; addToConferenceBag sets it again
											// and relabels the cell when it runs.
											favorite = true;
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
									// The sync runs after either branch, using this activity's
									// confhandler.
									Internet.synchConferencebag(ExhibitorDetail.this.confhandler);
								}
							}, UI.getColorOverlay(R.drawable.icon_confbag,
									LO.actionImageOverlayColor));
			confcell.setBackgroundResource(R.drawable.border);
			confcell.setLayoutParams(lp);
		}

		// The personal-programme cell appears only when some launcher has module type 43.
		if (DB.getSize("launchers", "moduletypeid", "43") > 0) {
			persprogcell = UI
					.addCell(
							getString(R.string.addtopersprog),
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (persprog) {
										// Removing deletes the persprog row by exhibitor id.
										// Adding writes a row, logs the event and offers to open
										// PersonalProgramma.
										DB.remove("persprog", "exhibitorid",
												tco.get("id", ""));
										persprog = false;
									} else {
										DB.write("persprog", "exhibitorid",
												tco.get("id", ""));
										TCAnalytics
												.log(ExhibitorDetail.this, "/App/"
														+ App.id
														+ "/exhibitors/detail/"
														+ tco.get("id")
														+ "/personalProgramma",
														"5");
										persprog = true;

										AlertDialog.Builder alertbox = new AlertDialog.Builder(
												ExhibitorDetail.this);
										alertbox.setMessage(getString(R.string.addedtopersprog));
										alertbox.setPositiveButton(
												R.string.conf_pos,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface arg0,
															int arg1) {

													}
												});
										alertbox.setNegativeButton(
												R.string.showprog,
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														startActivity(new Intent(
																ExhibitorDetail.this,
																PersonalProgramma.class));
													}
												});
										alertbox.show();
									}
									// The label is refreshed after both branches, so it always
									// reflects the new persprog value.
									setPersCell();
								}
							}, UI.getColorOverlay(R.drawable.icon_persprog,
									LO.actionImageOverlayColor));
			persprogcell.setBackgroundResource(R.drawable.border);
			persprogcell.setLayoutParams(lp);
		}
	}
	
	/**
	 * Inserts a conference-bag row in personal for this exhibitor. The e-mail comes from the
	 * "MelvoVio" preferences ("" if absent), with quotes doubled. The row gets a generated id and
	 * is marked not deleted and not synced. The method is then flagged favorite, relabeled,
	 * logged, and offers to open Favorites.
	 */
	public void addToConferenceBag(){
		SharedPreferences prefs = App.act.getSharedPreferences("MelvoVio",
				Context.MODE_PRIVATE);
		String email = prefs.getString("email", "");
		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('"
				+ Utils.generateId()
				+ "', '"
				+ App.id
				+ "', '"
				+ App.curEventId
				+ "', '"
				+ email.replace("'", "''")
				+ "', 'exhibitors', '"
				+ tco.get("id") + "', '', 'confbag', '0', '0')";
		
		// The INSERT runs through getQueryFromDb; its returned list is not used.
		DB.getQueryFromDb(query);
		favorite = true;
		setFavCell();
		TCAnalytics.log(this, "/App/" + App.id
				+ "/exhibitors/detail/" + tco.get("id") + "/confbag",
				"5");

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.addedtoconferencebag));
		alertbox.setPositiveButton(R.string.conf_pos,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0,
							int arg1) {

					}
				});
		alertbox.setNegativeButton(R.string.event_show,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0,
							int arg1) {
						startActivity(new Intent(
								ExhibitorDetail.this,
								Favorites.class));
					}
				});
		alertbox.show();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only rows with deleted '0' count, so a soft-deleted bag entry leaves favorite false.
		// This runs after onCreate as well, which sets the first labels.
		if (DB.getQueryFromDb(
				"SELECT * FROM personal WHERE type == 'confbag' AND deleted == '0' AND tableid == '"
						+ tco.get("id") + "'").size() > 0)
			favorite = true;
		else
			favorite = false;
		setFavCell();

		// persprog is true when any persprog row exists for this exhibitor id.
		if (DB.getSize("persprog", "exhibitorid", tco.get("id", "")) > 0)
			persprog = true;
		else
			persprog = false;
		setPersCell();
	}

	/**
	 * Does nothing when the cell was never created.
	 */
	private void setPersCell() {
		if (persprogcell != null) {
			if (persprog)
				persprogcell.setText(getString(R.string.removepersprog));
			else
				persprogcell.setText(getString(R.string.addtopersprog));
		}
	}

	/**
	 * Does nothing when the cell was never created; otherwise shows add or remove to match
	 * favorite.
	 */
	private void setFavCell() {
		if (confcell != null) {
			if (!favorite)
				confcell.setText(getString(R.string.addtoconferencebag));
			else
				confcell.setText(getString(R.string.removeconferencebag));
		}
	}

	/**
	 * This public method takes a View, the form an android:onClick layout attribute needs. It
	 * opens NotesOf with the exhibitor id and the notes title.
	 */
	public void notes(View v) {

		Intent i = new Intent(ExhibitorDetail.this, NotesOf.class);
		i.putExtra("exhibitorid", tco.get("id"));
		i.putExtra("title", getString(R.string.notes));
		startActivity(i);
	}
}
