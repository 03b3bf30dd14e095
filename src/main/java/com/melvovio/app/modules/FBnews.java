/*
 * Lists the current event's Facebook wall. onCreate prepares the list view, then a worker thread
 * fetches the feed, unwraps the nested "json" string and lets doConvert fill `list` with one
 * TCListObject per "data" entry. After that the worker posts mUpdateResults through a Handler
 * created on the UI thread, which sets the adapter over `list`.
 */
package com.melvovio.app.modules;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.Handler;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.TCListObject;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FBnews extends ListActivity {

	private ArrayList<TCListObject> list;
	private Handler mHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.tweets);

		super.onCreate(savedInstanceState);

		getListView().setTextFilterEnabled(true);
		getListView().setFastScrollEnabled(true);

		list = new ArrayList<TCListObject>();

		// Created in onCreate, so the Handler posts to the main thread.
		mHandler = new Handler();

		// The current event's wall, as FBPost reads it.
		new Thread() {
			public void run() {
				List<NameValuePair> postparams = new ArrayList<NameValuePair>();
				postparams.add(new BasicNameValuePair("type", "event"));
				postparams.add(new BasicNameValuePair("id", App.curEventId));
				try {
					doConvert(new JSONObject(Internet.request("getFacebook", postparams)).getJSONObject("0").getString("json"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Posted even after a JSONException, so the list shows whatever entries were added
				// before the failure, possibly none.
				mHandler.post(mUpdateResults);
			}
		}.start();
	}

	final Runnable mUpdateResults = new Runnable() {
		@Override
		public void run() {
			setListAdapter(new TCListObject.TCListObjectAdapter(list, R.drawable.icon));
		}
	};

	private void doConvert(String result) throws JSONException {

		JSONArray jArr = new JSONObject(result).getJSONArray("data");

		for (int i = 0; i < jArr.length(); i++) {
			TCListObject ulo = new TCListObject();
			JSONObject jo = jArr.getJSONObject(i);

			// The message is preferred and the caption is the fallback; with neither, sub1 is left
			// unset.
			if (jo.has("message"))
				ulo.setSub1(jo.getString("message"));
			else if (jo.has("caption"))
				ulo.setSub1(jo.getString("caption"));

			// Entries without "from" get only the sub1 text.
			if (jo.has("from")) {

				JSONObject from = jo.getJSONObject("from");
				ulo.setText(from.getString("name"));

				try {
					ulo.setImg("FB_" + from.getString("id"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				ulo.setArrow(false);

				// Spaces are removed from the name, so "Ann Lee" gives "temp_fb_AnnLee".
				ulo.setImgname("temp_fb_"
						+ from.getString("name").replace(" ", ""));
			}

			list.add(ulo);

		}

	}

}
