package com.melvovio.app.modules;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.Converter;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginScreen extends TCActivity {
	private Handler h = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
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
				DB.openDataBase();
				DB.createTables();
				DB.jsonToDB(Internet.request("getApps", params));
				h.sendEmptyMessage(0);
			}
		}).start();

	}
}
