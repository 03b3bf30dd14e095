/*
 * Logs the user in on a background thread: the user name and the MD5 of the password go to the
 * getApps request, the answer is stored in the local database, and the count of apps in it is
 * posted to the handler h. The handler was built on the main thread, so it shows an error toast
 * for 0 or opens AppList there.
 */
package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginScreen extends TCActivity {
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what is the number of the user's apps in the answer, 0 for a failed login
			if (msg.what == 0)
				Toast.makeText(LoginScreen.this, R.string.somethingwrong, Toast.LENGTH_LONG).show();
			else
				startActivity(new Intent(LoginScreen.this, AppList.class));
		}
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.loginscreen);
	}

	public void login(View v) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("user", ""
						+ ((EditText) findViewById(R.id.user)).getText()));
				params.add(new BasicNameValuePair("pass", Converter.md5(""
						+ ((EditText) findViewById(R.id.pass)).getText())));
				// The database is opened and its tables created before jsonToDB so the answer has
				// somewhere to go.
				DB.openDataBase();
				DB.createTables();
				String answer = Internet.request("getApps", params);
				DB.jsonToDB(answer);
				h.sendEmptyMessage(apps(answer));
			}
		}).start();

	}

	/** The number of the user's apps in a getApps answer, 0 for a failed login. */
	static int apps(String answer) {
		// Example: {"apps":[{},{}]} gives 2, while an empty array, a missing "apps" key or
		// unparsable text all give 0, the failed-login case.
		try {
			return new JSONObject(answer).getJSONArray("apps").length();
		} catch (JSONException e) {
			return 0;
		}
	}
}
