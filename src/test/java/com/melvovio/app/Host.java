package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.server.ContentServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the start and the tests: runs the content server stand-in, points
 * plain http at it, builds each activity and service the app starts, waits for background work to
 * post back, tells what a screen shows and taps texts on it. Other apps' intents are only recorded.
 */
public class Host {

	public static ContentServer server;
	public Activity current;
	public final List<Activity> opened = new ArrayList<Activity>();
	public final List<Intent> external = new ArrayList<Intent>();
	public boolean print = false;

	public static void startServer() throws Exception {
		if (server == null)
			server = ContentServer.start();
		// https goes to the stand-in too, which takes no tunnel: no request leaves this machine.
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
		}
		// A phone has a device id; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	/** Imports the app's content as UpdateService does: getApp, then the tables, then the look. */
	public static void importApp() {
		App.act = Robolectric.buildActivity(Activity.class).setup().get();
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		p.add(new BasicNameValuePair("appid", App.id));
		String json = Internet.request("getApp", p);
		DB.openDataBase();
		DB.createTables();
		DB.jsonToDB(json, "appid == " + App.id);
		// the app's type and its event or venue, as Splash reads them
		App.typeid = DB.getObject("app", "id", App.id).get("apptypeid", "");
		App.curEventId = DB.getObject("events", "appid", App.id).get("id", "");
		App.curVenueId = DB.getObject("venues", "appid", App.id).get("id", "");
		LO.SetLO();
		LO.downloadImages();
	}

	/** Starts the app as the launcher icon does (Splash), with nothing kept of another app's start. */
	public Activity start(String appid) {
		App.id = appid;
		App.typeid = App.curEventId = App.curVenueId = "";
		return open(Splash.class, new Intent());
	}

	public Activity open(Class<? extends Activity> cls, Intent i) {
		i.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
		return open(i);
	}

	@SuppressWarnings("unchecked")
	public Activity open(Intent i) {
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			current = Robolectric.buildActivity(cls, i).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		opened.add(current);
		if (print)
			describe(current);
		return follow();
	}

	/** Waits for the app's work, then opens what it started; returns the screen in front. */
	public Activity follow() {
		settle();
		Application app = RuntimeEnvironment.getApplication();
		Intent s;
		while ((s = shadowOf(app).getNextStartedService()) != null)
			startService(s);
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.melvovio.app"))
				open(i);
			else {
				external.add(i);
				if (print)
					System.out.println("-> other app: " + i + " " + i.getExtras());
			}
		}
		return current;
	}

	@SuppressWarnings("unchecked")
	void startService(Intent s) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
			Robolectric.buildService(cls, s).create().startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		settle();
	}

	/**
	 * Runs the main looper, its clock going with real time (so frames are laid out and timers fire),
	 * until it has stayed idle a while with no AsyncTask at work (background work posts back), bounded.
	 */
	public static void settle() {
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			quiet = shadowOf(Looper.getMainLooper()).isIdle() && !tasksAtWork() ? quiet + 1 : 0;
		}
	}

	/** Whether an AsyncTask thread is running a task rather than waiting for one. */
	static boolean tasksAtWork() {
		for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet())
			if (t.getKey().getName().startsWith("AsyncTask #") && !java.util.Arrays.toString(t.getValue()).contains("getTask"))
				return true;
		return false;
	}

	/** The texts a person sees: the dialog in front, else the current screen. */
	public List<String> texts() {
		List<String> out = new ArrayList<String>();
		collect(front(), out);
		return out;
	}

	View front() {
		Dialog d = ShadowDialog.getLatestDialog();
		if (d != null && d.isShowing())
			return d.getWindow().getDecorView();
		return current.getWindow().getDecorView();
	}

	static void collect(View v, List<String> out) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			for (int p = 0; a != null && p < a.getCount(); p++)
				collect(a.getView(p, null, (ViewGroup) v), out);
		} else if (v instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
				collect(((ViewGroup) v).getChildAt(c), out);
	}

	public void describe(Activity a) {
		System.out.println("== " + a.getClass().getName());
		for (String t : texts())
			System.out.println("   " + t.replace('\n', ' '));
	}

	/**
	 * Taps the first view showing the text (a list row by its item click, else its own click; "#3" is
	 * the third row of a list), turning pagers to their next pages until one shows it; false when none
	 * does.
	 */
	public boolean tap(String text) {
		int n = opened.size();
		while (!tap(front(), text))
			if (!nextPage(front()))
				return false;
		follow();
		if (print && opened.size() == n)
			describe(current);
		return true;
	}

	static boolean tap(View v, String text) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (p.hasOnClickListeners() || p.isClickable())
					return p.performClick();
			return false;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			Adapter a = av.getAdapter();
			for (int p = 0; a != null && p < a.getCount(); p++) {
				List<String> row = new ArrayList<String>();
				View rv = a.getView(p, null, av);
				collect(rv, row);
				row.add("#" + (p + 1));
				for (String t : row)
					if (t.contains(text))
						return av.performItemClick(rv, p, a.getItemId(p)) || rv.performClick();
			}
		} else if (v instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
				if (tap(((ViewGroup) v).getChildAt(c), text))
					return true;
		return false;
	}

	/** Turns the first pager that has a next page to that page (a swipe); false when none has. */
	static boolean nextPage(View v) {
		if (v instanceof ViewPager && v.getVisibility() == View.VISIBLE && ((ViewPager) v).getAdapter() != null
				&& ((ViewPager) v).getCurrentItem() + 1 < ((ViewPager) v).getAdapter().getCount()) {
			((ViewPager) v).setCurrentItem(((ViewPager) v).getCurrentItem() + 1, false);
			settle();
			return true;
		}
		if (v instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
				if (nextPage(((ViewGroup) v).getChildAt(c)))
					return true;
		return false;
	}

	/** Draws the screen in front into a PNG file. */
	public void png(File f) throws Exception {
		View root = front();
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

}
