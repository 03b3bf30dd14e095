package com.melvovio.app;

import android.content.Intent;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.modules.Advertisement;
import com.melvovio.app.modules.AppList;
import com.melvovio.app.modules.VenueAppTabs;
import com.melvovio.app.service.UpdateService;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.LO;

/**
 * The start screen: opens the stored content and its look, has UpdateService update it, and then
 * (startNextActivity) opens the home screen of the app's type.
 */
public class Splash extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate so that TCActivity's colour and title lookups
		// find their views.
		setContentView(R.layout.splash);
		super.onCreate(savedInstanceState);

		// The database must be open and its tables must exist before LO and readApp read from it.
		DB.openDataBase();
		DB.createTables();
		LO.SetLO();
		LO.downloadImages();
		readApp();

		startService(new Intent(this, UpdateService.class));
	}

	/** The app's type and its event or venue, from the stored app, events and venues rows. */
	private void readApp() {
		// Each value defaults to "", so the checks in startNextActivity compare strings and never
		// meet null.
		App.typeid = DB.getObject("app", "id", App.id).get("apptypeid", "");
		App.curEventId = DB.getObject("events", "appid", App.id).get("id", "");
		App.curVenueId = DB.getObject("venues", "appid", App.id).get("id", "");
	}

	/**
	 * Called by UpdateService when the update ends, whatever its result. The rows may have changed,
	 * so they and the look are read again.
	 */
	public void startNextActivity() {
		readApp();
		LO.SetLO();
		LO.downloadImages();

		Class<?> home = TCLauncher.class;
		// An empty app id means no app is chosen yet, so the app list opens. Type ids not named
		// below get TCLauncher.
		if (App.id.equals(""))
			home = AppList.class;
		else if (App.typeid.equals("3") || App.typeid.equals("10"))
			home = TCLauncherEvent.class;
		else if (App.typeid.equals("1"))
			home = TCLauncherVenue.class;
		else if (App.typeid.equals("2"))
			home = VenueAppTabs.class;
		else if (App.typeid.equals("4"))
			home = TCLauncherList.class;
		else if (App.typeid.equals("5"))
			home = TCLauncherV2.class;
		else if (App.typeid.equals("8"))
			home = TCLauncherRestoTabs.class;

		Intent i = new Intent(this, home);
		// an app with a launcher background first shows it as an ad
		if (DB.getSize("appearance", "controlname == 'launcherBackground' AND appid", App.id) > 0)
			i = new Intent(this, Advertisement.class).putExtra("intent", i);
		startActivity(i);
		finish();
	}
}
