/*
 * Shows one attendee, found by the "id" extra, on the exhibitor detail layout. Fixed header views
 * are hidden or repurposed. One tappable cell is added per contact field present: email, LinkedIn,
 * phone, add to contacts and address. Each cell opens the matching action and, for most of them,
 * logs analytics. When a launcher with moduletypeid 42 exists, a further cell toggles a "confbag"
 * row in the personal table. onResume re-reads that row to set the shared favorite flag and the
 * cell's label.
 */
package com.melvovio.app.modules;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Actions;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.TCObject;
import com.melvovio.app.utils.UI;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.images.Utils;
import com.melvovio.app.views.Cell;
import com.melvovio.tcanalytics.TCAnalytics;

public class AttendeeDetail extends TCActivity {
	/**
	 * The attendee row. It is loaded only when the "id" extra is present, and the click handlers
	 * and onResume read it later.
	 */
	private TCObject tco;
	/**
	 * Stays null unless the conference bag cell was created, which is why setFavCell checks it.
	 */
	private Cell confcell;
	private int id;
	private boolean favorite = false;
	
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.exhibitordetail);
		super.onCreate(savedInstanceState);
		UI.setTitle(getString(R.string.exhibitordetail));
		Bundle b = getIntent().getExtras();
		// All view setup happens only when the "id" extra is present.
		if(b.containsKey("id")){
			String id = b.getString("id");
			TCAnalytics.log(this, "/App/"+App.id+"/attendees/detail/" + id, "2");
			
			tco = DB.getObject("attendees", "id", id);

			UI.setText(R.id.name, tco.get("firstname") + " " + tco.get("name"));
			((TextView)findViewById(R.id.name)).setTextSize(17);
			
			Drawable d = getResources().getDrawable(R.drawable.search_small);
			d.setColorFilter(LO.navigationColor, PorterDuff.Mode.MULTIPLY);
			// The search icon is tinted with the navigation colour by multiplying, and sized to 30
			// by 30 pixels.
			d.setBounds(0, 0, 30, 30);
			((ImageView)findViewById(R.id.searchbtn)).setImageDrawable(d);
			
			// The subtitle is the company, or an empty string when there is none.
			String sub = "";
			if(tco.has("company")) sub += tco.get("company");
			UI.setText(R.id.location , sub);
			((TextView)findViewById(R.id.location)).setTextSize(15);
			
			ImageView icon = (ImageView)findViewById(R.id.icon);
			
			icon.setImageResource(R.drawable.icon_attendee);
			icon.setBackgroundResource(R.drawable.attendee_icon_background);
			
			UI.hide(R.id.sepInfo);
			UI.hide(R.id.sepCont);
			UI.hide(R.id.when);
			
			if(tco.has("description")) {
				UI.setText(R.id.info , tco.get("description"));
			} else {
				UI.hide(R.id.info);
				UI.hide(R.id.sepInfo);
			}
			UI.show(R.id.country);
			UI.setText(R.id.country, tco.get("country",""));
			
			Cell c;
			// One LayoutParams object with a 14 px top margin is shared by every cell added below,
			// so they all get the same spacing.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(0, 14, 0, 0);
			
			// The email cell is always added, even when the attendee has no email value.
			c = UI.addCell2(tco.get("email"), new View.OnClickListener() {
				public void onClick(View v) {
					TCAnalytics.log(AttendeeDetail.this, "/App/"+App.id+"/attendees/detail/" + tco.get("id") + "/email", "5");
					Actions.doMail(tco.get("email"));
				}
			}, UI.getColorOverlay(R.drawable.icon_email, LO.actionImageOverlayColor));
			c.setBackgroundResource(R.drawable.border);
			c.setLayoutParams(lp);
			
			if(tco.has("linkedin")) {
				c = UI.addCell(getString(R.string.linkedinprofile), new View.OnClickListener() {
					public void onClick(View v) {
						Actions.openWebview(tco.get("linkedin"));
					}
				}, UI.getColorOverlay(R.drawable.icon_linkedin, LO.actionImageOverlayColor));
				c.setBackgroundResource(R.drawable.border);
				c.setLayoutParams(lp);
			}

			if(tco.has("phonenr")) {
				c = UI.addCell2(tco.get("phonenr"), new View.OnClickListener() {
					public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/"+App.id+"/attendees/detail/" + tco.get("id") + "/call", "5");
						Actions.doCall(tco.get("phonenr"));
					}
				}, UI.getColorOverlay(R.drawable.icon_tel, LO.actionImageOverlayColor));
				c.setBackgroundResource(R.drawable.border);
				c.setLayoutParams(lp);				
				
				// Offered only when a phone number exists. Email and address default to empty
				// strings.
				c = UI.addCell("Add to contacts", new View.OnClickListener() {
					public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/"+App.id+"/attendees/detail/" + tco.get("id") + "/addtocontacts", "5");
						Actions.addToContacts(tco.get("firstname") + " " +tco.get("name"), tco.get("phonenr"), tco.get("email",""), tco.get("address",""));
					}
				}, UI.getColorOverlay(R.drawable.icon_contacts, LO.actionImageOverlayColor));
				c.setBackgroundResource(R.drawable.border);
				c.setLayoutParams(lp);
			}
			
			if(tco.has("address")) {
				c = UI.addCell(tco.get("address"), new View.OnClickListener() {
					public void onClick(View v) {
						TCAnalytics.log(AttendeeDetail.this, "/App/"+App.id+"/attendees/detail/" + tco.get("id") + "/travelinfo", "2");
						Actions.doNavigate(tco.get("address"));
					}
				}, UI.getColorOverlay(R.drawable.icon_navigate_white, LO.actionImageOverlayColor));
				c.setBackgroundResource(R.drawable.border);
				c.setLayoutParams(lp);
			}
			
			if(DB.getSize("launchers", "moduletypeid", "42")>0){
				confcell = UI.addCell(getString(R.string.addtoconferencebag), new View.OnClickListener() {
					public void onClick(View v) {
						// Removal keeps the row but sets deleted=1 and synced=0, so the onResume
						// query stops counting it and the change is left marked unsynced. Adding
						// passes the addToConferenceBag method to User.getUserEmail, and the flag
						// is set as soon as that call returns. The conference bag sync runs after
						// either branch.
						if(favorite){
							ContentValues cv = new ContentValues();
							cv.put("deleted", "1");
							cv.put("synced", "0");
							DB.update("personal", cv, "type == 'confbag' AND tableid =='"+escape(tco.get("id"))+"'");
							favorite=false;
							setFavCell();
						} else{
							try {
								User.getUserEmail(AttendeeDetail.this, AttendeeDetail.class.getDeclaredMethod("addToConferenceBag"));
								favorite=true;
							} catch (Exception e) { e.printStackTrace(); }
						}
						Internet.synchConferencebag(confhandler);
					}
				}, UI.getColorOverlay(R.drawable.icon_confbag, LO.actionImageOverlayColor));
				confcell.setBackgroundResource(R.drawable.border);
				confcell.setLayoutParams(lp);
			}
		}
	}
	
	// Doubles single quotes so values can be embedded in SQL string literals
	private static String escape(String value){
		// Example: "O'Neil" becomes "O''Neil". A null value stays null.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Inserts a confbag row with a fresh id for the current app and event, using the email stored
	 * in the "MelvoVio" preferences ("" if unset). It writes deleted='0' so onResume counts the
	 * row, and synced='0'. A dialog then offers to open Favorites.
	 */
	public void addToConferenceBag(){
		String email = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", "");

		String query = "INSERT INTO personal(id, appid, eventid, email, table_value, tableid, extra, type, deleted, synced) VALUES('"+Utils.generateId()+"', '"+App.id+"', '"+App.curEventId+"', '"+escape(email)+"', 'attendees', '"+escape(tco.get("id"))+"', '', 'confbag', '0', '0')";
		DB.getQueryFromDb(query);
		
		TCAnalytics.log(this, "/App/"+App.id+"/attendees/detail/" + tco.get("id") + "/confbag", "5");

		AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
		alertbox.setMessage(getString(R.string.addedtoconferencebag));
		alertbox.setPositiveButton(R.string.conf_pos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) { }
		});
		alertbox.setNegativeButton(R.string.event_show, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
				startActivity(new Intent(AttendeeDetail.this, Favorites.class));
			}
		});
		alertbox.show();
	}
	
	@Override
	public void onResume(){
		// The state is read again on every resume, so changes made on other screens show here; rows
		// marked deleted do not count.
		if(DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND tableid == '"+escape(tco.get("id"))+"' AND deleted == '0'").size()>0){
			favorite=true;
		} else {
			favorite=false;
		}
		// Runs on every resume, so the label matches the flag just read.
		setFavCell();
		super.onResume();
	}
	
	/**
	 * Shows "add" when not a favorite and "remove" when it is. It does nothing when the cell was
	 * never created.
	 */
	private void setFavCell(){
		if(confcell != null){
			if(!favorite){
				confcell.setText(getString(R.string.addtoconferencebag));
			} else {
				confcell.setText(getString(R.string.removeconferencebag));
			}
		}
	}
	
}
