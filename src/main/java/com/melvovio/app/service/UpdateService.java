/*
 * Each start command runs a background task that posts the app id, the stored timestamp, a device
 * description, the language and the device id to the "getApp" request, then loads any non-empty
 * reply into the local database. The task returns 1 after a load, 0 for an empty reply and -1 on
 * an exception. Whatever the result, it then refreshes the activity held in App.act on the UI
 * thread and stops the service.
 */
package com.melvovio.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;

import com.melvovio.app.Splash;
import com.melvovio.app.TCActivity;
import com.melvovio.app.TCApplication;
import com.melvovio.app.TCLauncherEvent;
import com.melvovio.app.TCLauncherV2;
import com.melvovio.app.TCLauncherVenue;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.User;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		new DownloadTask().execute();

		// START_STICKY lets the system restart the service after it is killed, which starts a new
		// download.
		return START_STICKY;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private class DownloadTask extends AsyncTask<Void, Void, Integer> {

		@Override
		protected Integer doInBackground(Void... params) {
			try {
				List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("appid", App.id));
				try {
					// An exception in the stored-timestamp lookup only drops this parameter; the
					// request is still sent.
					postparams.add(new BasicNameValuePair("timestamp", DB.getObject("app", "id", App.id).get("timestamp")));
				} catch (Exception e) {
				}
				// The value takes the form "android__<manufacturer> <model>__<release>".
				postparams.add(new BasicNameValuePair("devicetype", "android__" + Build.MANUFACTURER + " " + Build.MODEL
						+ "__" + Build.VERSION.RELEASE));
				postparams.add(new BasicNameValuePair("lang", User.getLanguage()));
				postparams.add(new BasicNameValuePair("deviceid", User.getDeviceId()));

				Map<String, String> m = new HashMap<String, String>();
				m.put("id", App.id);

				String json = Internet.request("getApp", postparams);

				if (json.length() > 0) {
					// selects the rows that belong to this app and its current event or venue
					String dw = "appid == " + App.id;

					// Types 1, 2, 4 and 8 add the current venue and types 3 and 10 add the current
					// event; for example typeid "3" with curEventId "7" gives "appid == 1538 OR
					// eventid == 7". Other types keep only the appid condition.
					if (App.typeid.equals("1"))
						dw += " OR venueid == " + App.curVenueId;
					if (App.typeid.equals("2"))
						dw += " OR venueid == " + App.curVenueId;
					if (App.typeid.equals("3"))
						dw += " OR eventid == " + App.curEventId;
					if (App.typeid.equals("4"))
						dw += " OR venueid == " + App.curVenueId;
					if (App.typeid.equals("8"))
						dw += " OR venueid == " + App.curVenueId;
					if (App.typeid.equals("10"))
						dw += " OR eventid == " + App.curEventId;

					// The database is opened and its tables created before the JSON is written
					// into it.
					DB.openDataBase();
					DB.createTables();
					DB.jsonToDB(json, dw);

					User.getLanguage();
					TCApplication.updatelanguage(getBaseContext());

					return 1;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			}
			return 0;
		}

		@Override
		protected void onPostExecute(Integer r) {
			try {

				if (App.act != null) {
					// The exact-class comparisons do not match subclasses of these activities.
					if (App.act.getClass() == Splash.class) {
						Splash s = (Splash) App.act;
						s.startNextActivity();
					}

					if (App.act.getClass() == TCLauncherEvent.class || App.act.getClass() == TCLauncherVenue.class) {
						TCActivity t = (TCActivity) App.act;
						t.onResume();
					}

					if (App.act.getClass() == TCLauncherV2.class) {
						TCLauncherV2 t = (TCLauncherV2) App.act;
						t.fill();
					}
				}
			} catch (Exception e) {
			}
			// The empty catch above means stopSelf still runs when the refresh throws.
			stopSelf();
		}
	}
}
