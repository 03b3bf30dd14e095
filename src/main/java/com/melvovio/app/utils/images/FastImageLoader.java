package com.melvovio.app.utils.images;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Image cache keyed by URL: one file per URL in App.act's cache dir, downloaded over
 * HttpURLConnection (which follows the http.proxyHost setting).
 */
public class FastImageLoader {

	/** The URL last bound to each view; a late image for an older URL is dropped. */
	private static final Map<ImageView, String> bound = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	/** Loads url into v (an ImageView) off the UI thread; v keeps its image when none arrives. */
	public void DisplayImage(final String url, View v) {
		final ImageView iv = (ImageView) v;
		// Recorded even for a null url, so a pending load for an earlier URL is dropped.
		bound.put(iv, url);
		if (url == null) return;
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap b = getBitmap(url);
				if (b != null) new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() {
						// Checked on the main thread, since the view may have been bound to
						// another URL since the load began.
						if (url.equals(bound.get(iv))) iv.setImageBitmap(b);
					}
				});
			}
		});
	}

	/** The image, downloaded first (on the calling thread) when not cached; null on failure. */
	public Bitmap getBitmap(String url) {
		// On a cache miss, this downloads on the calling thread.
		File f = fetch(url);
		if (f == null) return null;
		// decodeStream, not decodeFile: the same on a device, and it runs on a plain JVM too.
		try {
			FileInputStream in = new FileInputStream(f);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** As getBitmap, but never null: the app icon stands in for a missing image. */
	public Drawable getDrawable(String url) {
		Bitmap b = getBitmap(url);
		if (b == null) return App.act.getResources().getDrawable(R.drawable.icon);
		return new BitmapDrawable(App.act.getResources(), b);
	}

	/** Local path of the cached file (fetched first when missing). */
	public String getPath(String url) {
		fetch(url);
		// Path for url whether or not the file exists. A null url gives "".
		return url == null ? "" : file(url).getPath();
	}

	public void downloadIfNotExists(String url) {
		fetch(url);
	}

	private File file(String url) {
		// Named by String.hashCode, so URLs with the same hash share one file. A hash of 255 gives
		// "imgff".
		return new File(App.act.getCacheDir(), "img" + Integer.toHexString(url.hashCode()));
	}

	private File fetch(String url) {
		if (url == null) return null;
		File f = file(url);
		// Any existing file counts as cached and is never fetched again.
		if (f.exists()) return f;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
			// Anything but 200 gives null, and nothing is written.
			if (c.getResponseCode() != HttpURLConnection.HTTP_OK) return null;
			// Written to a temporary file first, so a broken download never looks cached.
			File tmp = File.createTempFile("img", ".part", f.getParentFile());
			InputStream in = c.getInputStream();
			FileOutputStream out = new FileOutputStream(tmp);
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) out.write(buf, 0, n);
			out.close();
			in.close();
			return tmp.renameTo(f) ? f : null;
		} catch (Exception e) {
			return null;
		}
	}
}
