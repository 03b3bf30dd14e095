/*
 * Maps a module description held in a TCObject to an Android Intent that opens the matching screen
 * class. The one-argument getIntent picks the target class from the "moduletypeid" value,
 * sometimes refined by the "displaytype" value or by the app-wide App.typeid, and adds extras that
 * only some screens need. The three-argument overload calls it first and then layers common extras
 * on top, so values it writes can replace ones set earlier. Either method returns null when no
 * branch picks a class, and callers must handle that.
 */
package com.melvovio.app.utils;

import android.content.Intent;

import com.melvovio.app.modules.AttendeeList;
import com.melvovio.app.modules.EventList;
import com.melvovio.app.modules.EventTagsList;
import com.melvovio.app.modules.ExhiCats;
import com.melvovio.app.modules.ExhibitorList;
import com.melvovio.app.modules.FBPicture;
import com.melvovio.app.modules.Favorites;
import com.melvovio.app.modules.FestivalFavorites;
import com.melvovio.app.modules.FestivalSession;
import com.melvovio.app.modules.FindFriends;
import com.melvovio.app.modules.FindMyTent;
import com.melvovio.app.modules.FlashLight;
import com.melvovio.app.modules.GroupList;
import com.melvovio.app.modules.GroupListNEW;
import com.melvovio.app.modules.InfoApp;
import com.melvovio.app.modules.InfoEvent;
import com.melvovio.app.modules.InfoMap;
import com.melvovio.app.modules.MapV2;
import com.melvovio.app.modules.News;
import com.melvovio.app.modules.Notes;
import com.melvovio.app.modules.PersonalProgram;
import com.melvovio.app.modules.PersonalProgramma;
import com.melvovio.app.modules.QR;
import com.melvovio.app.modules.SessionListAll;
import com.melvovio.app.modules.SessionsPerLocation;
import com.melvovio.app.modules.SessionsPerSeparator;
import com.melvovio.app.modules.SessionsPerSessionGroup;
import com.melvovio.app.modules.Sponsors;
import com.melvovio.app.modules.TimeLine;
import com.melvovio.app.modules.VenueList;
import com.melvovio.app.modules.VenuesEventsTabs;
import com.melvovio.app.modules.Webview;
import com.melvovio.app.modules.business.Contact;
import com.melvovio.app.modules.business.Info;
import com.melvovio.app.modules.business.Location;
import com.melvovio.app.restoflavor.CatalogManager;
import com.melvovio.app.restoflavor.InfoManager;
import com.melvovio.app.restoflavor.NewsFeeds;
import com.melvovio.app.restoflavor.modules.Catalog;
import com.melvovio.app.restoflavor.modules.SocialMediaTabs;

/**
 * Utility that creates {@link Intent}s to start modules
 */
public class LauncherUtil {

	/**
	 * Create {@link Intent} for modules using an {@link TCObject}. The
	 * supplied type and typeid are added as an extra:
	 * intent.putExtra(type, typeid);
	 *
	 * @param tco
	 * @param type
	 * @param typeid
	 * @return an intent used to launch module
	 */
	public static Intent getIntent(TCObject tco, String type, String typeid) {
		// Build the module-specific intent first so the extras below are added to it, or overwrite
		// its extras where the keys match.
		final Intent intent = getIntent(tco);

		// A null intent (unknown moduletypeid, or module "15" when App.typeid is "8") is returned
		// as is, with no extras.
		if (intent != null) {
			if (tco.get("displaytype") != null) {
				intent.putExtra("displaytype", tco.get("displaytype"));
			}
			if (tco.get("tag") != null)
				intent.putExtra("tag", tco.get("tag"));
			// For modules "0" and "44" the base intent already holds the raw title, and this
			// replaces it with the upper-cased form, so "Program" reaches Webview as "PROGRAM".
			if (tco.get("title") != null)
				intent.putExtra("title", tco.get("title").toUpperCase());
			if (tco.get("url") != null)
				intent.putExtra("url", tco.get("url"));
			// The group id is passed on under a different key, "parentid".
			if (tco.get("groupid") != null) {
				intent.putExtra("parentid", tco.get("groupid"));
			}
			// Written last, so if the caller's type is a key used above, such as "url", the typeid
			// value replaces that extra.
			intent.putExtra(type, typeid);

		}
		return intent;
	}

	/**
	 * Create {@link Intent} for modules using an {@link TCObject}
	 *
	 * @param tco
	 * @return an intent used to launch module
	 */
	public static Intent getIntent(TCObject tco) {

		Intent intent = null;
		// The empty default lets the equalsIgnoreCase and contains checks below run when
		// "displaytype" is absent, and they then fall through to each branch's default class.
		final String dt = tco.get("displaytype", "");

		// The separate ifs below compare the same string against different values, so at most one
		// of them assigns the intent.
		final String m = tco.get("moduletypeid");
		if (m.equals("0")) {
			intent = new Intent(App.act, Webview.class);
			intent.putExtra("title", tco.get("title"));
			intent.putExtra("url", tco.get("url"));
			intent.putExtra("dynamic", tco.get("id"));
		}

		if (m.equals("1")) {
			// Business apps list the news of their scope, restaurants the news of their venue.
			if (App.typeid.equals("4"))
				intent = new Intent(App.act, News.class);
			else if (App.typeid.equals("8"))
				intent = new Intent(App.act, NewsFeeds.class);
			else
				intent = new Intent(App.act, SocialMediaTabs.class);
			// A value of "0" counts as absent, so the order is eventid, then venueid, then appid.
			// For example, eventid "0" with venueid "12" gives id "12" and type "venueid".
			if (tco.has("eventid") && !tco.get("eventid", "0").equals("0")) {
				intent.putExtra("id", tco.get("eventid"));
				intent.putExtra("type", "eventid");
			} else if (tco.has("venueid") && !tco.get("venueid", "0").equals("0")) {
				intent.putExtra("id", tco.get("venueid"));
				intent.putExtra("type", "venueid");
			} else {
				intent.putExtra("id", tco.get("appid"));
				intent.putExtra("type", "appid");
			}
		}
		if (m.equals("2"))
			intent = new Intent(App.act, ExhibitorList.class);

		if (m.equals("3"))
			intent = new Intent(App.act, ExhiCats.class);

		// Unlike module "1", this checks only whether the key exists, so an eventid of "0" is
		// still used ahead of a venueid.
		if (m.equals("5")) {
			intent = new Intent(App.act, MapV2.class);
			if (tco.has("eventid")) {
				intent.putExtra("id", tco.get("eventid"));
				intent.putExtra("type", "eventid");
			} else if (tco.has("venueid")) {
				intent.putExtra("id", tco.get("venueid"));
				intent.putExtra("type", "venueid");
			} else {
				intent.putExtra("id", tco.get("appid"));
				intent.putExtra("type", "appid");
			}
		}

		if (m.equals("10")) {
			// The displaytype match ignores case, and any value not listed, including empty, opens
			// SessionsPerSeparator. Only "alfa" adds the showtitle flag.
			if (dt.equalsIgnoreCase("location"))
				intent = new Intent(App.act, SessionsPerLocation.class);
			else if (dt.equalsIgnoreCase("overview")
					|| dt.equalsIgnoreCase("sessionoverview"))
				intent = new Intent(App.act, SessionsPerSessionGroup.class);
			else if (dt.equalsIgnoreCase("lineupv2"))
				intent = new Intent(App.act, FestivalSession.class);
			else if (dt.equalsIgnoreCase("alfa"))
				intent = new Intent(App.act, SessionListAll.class).putExtra("showtitle", true);
			else if (dt.equalsIgnoreCase("timeline"))
				intent = new Intent(App.act, TimeLine.class);
			else
				intent = new Intent(App.act, SessionsPerSeparator.class);
		}

		// App.typeid is checked before displaytype, and the displaytype match here is
		// case-sensitive, so "Event" falls through to Favorites.
		if (m.equals("11")) {
			if (App.typeid.equals("10"))
				intent = new Intent(App.act, FestivalFavorites.class);
			else if (tco.get("displaytype", "").equals("event"))
				intent = new Intent(App.act, PersonalProgram.class);
			else {
				intent = new Intent(App.act, Favorites.class);
				intent.putExtra("favorites", true);
			}
		}

		if (m.equals("14"))
			intent = new Intent(App.act, AttendeeList.class);

		// With App.typeid "8" this module gets no intent and the method returns null.
		if (m.equals("15")) {
			if (!App.typeid.equals("8"))
				intent = new Intent(App.act, GroupListNEW.class);
		}

		if (m.equals("19"))
			intent = new Intent(App.act, Sponsors.class);

		// The order of the App.typeid checks sets the class, and any type not listed gets
		// InfoEvent.
		if (m.equals("21")) {
			if (App.typeid.equals("4"))
				intent = new Intent(App.act, Info.class);
			else if (App.typeid.equals("5"))
				intent = new Intent(App.act, InfoApp.class);
			else if (App.typeid.equals("8"))
				intent = new Intent(App.act, InfoManager.class);
			else if (App.typeid.equals("1"))
				intent = new Intent(App.act, InfoMap.class);
			else
				intent = new Intent(App.act, InfoEvent.class);
		}

		if (m.equals("22"))
			intent = new Intent(App.act, Location.class);

		if (m.equals("23"))
			intent = new Intent(App.act, Contact.class);

		// Modules "24", "25" and "27" build the same intent: GroupList with the object's "module"
		// value passed on.
		if (m.equals("24")) {
			intent = new Intent(App.act, GroupList.class);
			intent.putExtra("module", tco.get("module"));
		}

		if (m.equals("25")) {
			intent = new Intent(App.act, GroupList.class);
			intent.putExtra("module", tco.get("module"));
		}

		if (m.equals("26"))
			intent = new Intent(App.act, EventList.class);

		if (m.equals("27")) {
			intent = new Intent(App.act, GroupList.class);
			intent.putExtra("module", tco.get("module"));
		}

		if (m.equals("28"))
			intent = new Intent(App.act, SocialMediaTabs.class);

		// This is a substring match, so a displaytype such as "eventtags" also selects
		// EventTagsList.
		if (m.equals("30")) {
			if (tco.get("displaytype", "").contains("tags"))
				intent = new Intent(App.act, EventTagsList.class);
			else
				intent = new Intent(App.act, EventList.class);
		}

		if (m.equals("31")) {
			// A substring match as well, so only a displaytype containing the literal "+events"
			// opens the tabbed view.
			if (tco.get("displaytype", "").contains("+events"))
				intent = new Intent(App.act, VenuesEventsTabs.class);
			else
				intent = new Intent(App.act, VenueList.class);
		}

		// Only the App.typeid "8" branch passes the group id, under the key "id". The other branch
		// passes no id here.
		if (m.equals("33")) {
			if (App.typeid.equals("8")) {
				intent = new Intent(App.act, CatalogManager.class);
				intent.putExtra("id", tco.get("groupid"));
			} else
				intent = new Intent(App.act, GroupListNEW.class);
		}

		if (m.equals("34"))
			intent = new Intent(App.act, QR.class);

		if (m.equals("35"))
			intent = new Intent(App.act, Notes.class);

		if (m.equals("36"))
			intent = new Intent(App.act, FindFriends.class);

		if (m.equals("37"))
			intent = new Intent(App.act, FindMyTent.class);

		if (m.equals("38"))
			intent = new Intent(App.act, FlashLight.class);

		if (m.equals("39"))
			intent = new Intent(App.act, FBPicture.class);

		if (m.equals("41"))
			intent = new Intent(App.act, Catalog.class);

		if (m.equals("42"))
			intent = new Intent(App.act, Favorites.class);

		if (m.equals("43"))
			intent = new Intent(App.act, PersonalProgramma.class);

		// Opens the same Webview as module "0" but sets singlecolumn instead of passing the
		// object's id as "dynamic".
		if (m.equals("44")){
			intent = new Intent(App.act, Webview.class);
			intent.putExtra("title", tco.get("title"));
			intent.putExtra("url", tco.get("url"));
			intent.putExtra("singlecolumn", true);
		}
		return intent;
	}
}
