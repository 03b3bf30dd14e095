/*
 * Static helpers that start activities from App.act, so it must be set before any call. One opens
 * the in-app Webview with a url. The others hand dialling, mail, map search, contact insertion and
 * a calendar entry to other apps through standard intents.
 */
package com.melvovio.app.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;

import com.melvovio.app.modules.Webview;

/** Hands work to the in-app web view or to other apps, from App.act. */
public class Actions {

	public static void openWebview(String url) {
		App.act.startActivity(new Intent(App.act, Webview.class).putExtra("url", url));
	}

	public static void openWebview(String url, String title) {
		App.act.startActivity(new Intent(App.act, Webview.class).putExtra("url", url).putExtra("title", title));
	}

	public static void doCall(String nr) {
		App.act.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + nr)));
	}

	public static void doMail(String address) {
		App.act.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address)));
	}

	public static void doNavigate(String address) {
		// A "geo:0,0?q=" URI asks a maps app to search for the address; Uri.encode escapes its
		// spaces and commas.
		App.act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address))));
	}

	public static void addToContacts(String name, String phone, String email, String address) {
		Intent i = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		i.putExtra(ContactsContract.Intents.Insert.NAME, name);
		i.putExtra(ContactsContract.Intents.Insert.PHONE, phone);
		i.putExtra(ContactsContract.Intents.Insert.EMAIL, email);
		i.putExtra(ContactsContract.Intents.Insert.POSTAL, address);
		App.act.startActivity(i);
	}

	/** from and to as stored: "yyyy-MM-dd HH:mm:ss", or "yyyy-MM-dd" for a whole day. */
	public static void addToCalander(String from, String to, String title, String description, String location) {
		// ACTION_EDIT on the calendar event item type opens a calendar's event editor, filled in
		// from the extras below.
		Intent i = new Intent(Intent.ACTION_EDIT).setType("vnd.android.cursor.item/event");
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
			// A string under 16 characters is date-only and counts as all day: it begins at 00:00
			// and ends at 23:59 of to's day. parse reads only "yyyy-MM-dd HH:mm" from the front,
			// so stored seconds are ignored.
			boolean allDay = from.length() < 16;
			i.putExtra("beginTime", f.parse(allDay ? from.substring(0, 10) + " 00:00" : from).getTime());
			i.putExtra("endTime", f.parse(to.length() < 16 ? to.substring(0, 10) + " 23:59" : to).getTime());
			i.putExtra("allDay", allDay);
		} catch (Exception e) {
		}
		// If parsing failed, the times are partly or wholly missing, but the editor still opens
		// with the title, description and place.
		i.putExtra("title", title);
		i.putExtra("description", description);
		i.putExtra("eventLocation", location);
		App.act.startActivity(i);
	}
}
