package com.melvovio.app.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

import android.content.ContentValues;
import android.content.Context;
import android.os.Handler;
import android.widget.Toast;

import com.actionbarsherlock.R;

public class Internet {

	/** The content server; actions are appended to it. */
	public static String server = "http://content.example/";

	/**
	 * GETs action when it is an absolute URL, else POSTs the form params to server + action.
	 * Returns the body, or "" on any failure.
	 */
	public static String request(String action, List<NameValuePair> params) {
		HttpURLConnection c = null;
		try {
			// Any action starting with "http" counts as absolute and is fetched by GET, and params
			// are then not sent.
			boolean get = action.startsWith("http");
			c = (HttpURLConnection) new URL(get ? action : server + action).openConnection();
			// 15 s to connect and 30 s per read. A timeout ends up as "", like any other failure.
			c.setConnectTimeout(15000);
			c.setReadTimeout(30000);
			if (!get) {
				c.setDoOutput(true);
				c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = c.getOutputStream();
				// A null params list posts an empty body.
				out.write(URLEncodedUtils.format(params == null ? new ArrayList<NameValuePair>() : params, "UTF-8").getBytes("UTF-8"));
				out.close();
			}
			InputStream in = c.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;)
				body.write(buf, 0, n);
			in.close();
			return body.toString("UTF-8");
		} catch (Exception e) {
			// Callers cannot tell an empty body from a failure, since both give "".
			return "";
		} finally {
			// Runs on success and failure alike.
			if (c != null)
				c.disconnect();
		}
	}

	/** Tells the user when there is no connection. */
	public static void required() {
		if (!Check.isConnectedToInternet())
			Toast.makeText(App.act, R.string.nointernet, Toast.LENGTH_LONG).show();
	}

	/**
	 * In the background, posts the unsynced conference bag rows (table personal, including the ones
	 * marked deleted) with the stored e-mail, marks them synced once the server answers, then
	 * messages h (may be null).
	 */
	public static void synchConferencebag(final Handler h) {
		// Read on the calling thread, before the worker starts. It is "" when no address is
		// stored.
		final String email = App.act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE).getString("email", "");
		new Thread() {
			public void run() {
				List<TCObject> rows = DB.getQueryFromDb("SELECT * FROM personal WHERE type == 'confbag' AND synced == '0'");
				// Nothing to send, so h is not messaged.
				if (rows.isEmpty())
					return;
				JSONArray a = new JSONArray();
				for (TCObject o : rows)
					a.put(new JSONObject(o.vars));
				List<NameValuePair> p = new ArrayList<NameValuePair>();
				p.add(new BasicNameValuePair("appid", App.id));
				p.add(new BasicNameValuePair("eventid", App.curEventId));
				p.add(new BasicNameValuePair("email", email));
				p.add(new BasicNameValuePair("rows", a.toString()));
				// An empty answer counts as failure: the rows keep synced 0 to be sent again, and
				// h is not messaged.
				if (request("synchConferencebag", p).length() == 0)
					return;
				ContentValues cv = new ContentValues();
				cv.put("synced", "1");
				// Only the rows sent are marked, so rows added meanwhile keep synced 0. Quotes in
				// an id are doubled to keep the SQL literal whole.
				for (TCObject o : rows)
					DB.update("personal", cv, "id == '" + o.get("id").replace("'", "''") + "'");
				if (h != null)
					h.sendEmptyMessage(0);
			}
		}.start();
	}
}
