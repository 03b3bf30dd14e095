package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.server.ContentServer;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the system's part for the start and the tests: runs the content server stand-in, points
 * plain http at it, builds each activity and service the app starts, waits for background work to
 * post back, tells what a screen shows and taps texts on it. Other apps' intents are only recorded.
 */
public class Host {

	/**
	 * Shared by every Host in the JVM: startServer starts it once, and offline clears it.
	 */
	public static ContentServer server;
	public Activity current;
	public final List<Activity> opened = new ArrayList<Activity>();
	/** The screens in their task, the one in front last. */
	final List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
	/** The device's position once given, in degrees. */
	Location position;
	/** Screens described, toasts shown and the Facebook stand-in's log lines told so far. */
	int described, toasts, facebook;
	public final List<Intent> external = new ArrayList<Intent>();
	/**
	 * When set, each screen shown is printed with its content.
	 */
	public boolean print = false;

	public static void startServer() throws Exception {
		if (server == null)
			server = ContentServer.start();
		// https goes to the stand-in too, which takes no tunnel: no request leaves this machine.
		for (String scheme : new String[] { "http", "https" }) {
			// Java's URL connections use these properties, so the app's requests go to the local
			// content server.
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", String.valueOf(server.port()));
		}
		// A phone has a device id; Robolectric's has none.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
	}

	/** Imports the app's content as UpdateService does: getApp, then the tables, then the look. */
	public static void importApp() {
		// A plain activity set up here is App.act, since the import runs before any screen exists.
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
		// The look is read from the imported rows, so it comes after the import.
		LO.SetLO();
		LO.downloadImages();
	}

	/** Starts the app as the launcher icon does (Splash), with nothing kept of another app's start. */
	public Activity start(String appid) {
		App.id = appid;
		// App's fields are static, so an earlier start in this JVM would otherwise carry over its
		// ids.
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
			// An intent naming a class that cannot be loaded fails the whole step.
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(i.getComponent().getClassName());
			ActivityController<? extends Activity> under = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			// The screen underneath is paused before the new one is built, in the framework's
			// order.
			if (under != null)
				under.pause();
			ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, i).setup();
			current = c.get();
			stack.add(c);
			// It is stopped after the new one shows; if it called finish() while starting it, it
			// is destroyed and leaves the stack.
			if (under != null && under.stop().get().isFinishing())
				stack.remove(under.destroy());
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
		opened.add(current);
		// A position already given reaches each new screen's location manager too.
		if (position != null)
			locate(current);
		if (print) {
			// told once its background work has posted back
			settle();
			describe(current);
		}
		// open and follow call each other, so a screen that at once starts another leaves the last
		// one in current.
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
			// Only the app's own package is built; other apps' intents wait in external for
			// answer, photo or scan.
			if (i.getComponent() != null && i.getComponent().getClassName().startsWith("com.melvovio.app"))
				open(i);
			else {
				external.add(i);
				if (print)
					System.out.println("-> other app: " + i + " " + i.getExtras());
			}
		}
		// a group's child that finishes tells its group, as the framework's finish does and Robolectric's does not
		Activity child = current instanceof ActivityGroup ? ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity() : null;
		if (child != null && child.isFinishing())
			current.finishFromChild(child);
		// A finished screen in front gives way to the one beneath.
		if (current.isFinishing())
			uncover();
		return current;
	}

	/** The screens that have finished leave; the one under them shows again. */
	void uncover() {
		// From the top down, so removing an entry never shifts one still to visit.
		for (int s = stack.size() - 1; s >= 0; s--)
			if (stack.get(s).get().isFinishing())
				stack.remove(s).pause().stop().destroy();
		if (stack.isEmpty()) {
			if (print)
				System.out.println("== (the app has closed)");
			// Counted as a description, so after() prints nothing more for the closed app.
			described++;
			return;
		}
		// restart, start, then resume is the framework's order for a stopped screen shown again.
		current = stack.get(stack.size() - 1).restart().start().resume().get();
		if (print)
			describe(current);
		follow();
	}

	@SuppressWarnings("unchecked")
	void startService(Intent s) {
		try {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(s.getComponent().getClassName());
			// Flags 0 and start id 1; the service is never stopped or destroyed here.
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
		// At most 20 s of real time; six quiet rounds of 100 ms in a row (about 0.6 s) end it
		// sooner.
		long end = System.currentTimeMillis() + 20000;
		int quiet = 0;
		while (quiet < 6 && System.currentTimeMillis() < end) {
			// Looper time moves 100 ms each round along with the real sleep, so delayed posts come
			// due.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
			// Any busy round starts the quiet count over.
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
		collect(front(), out, false);
		return out;
	}

	View front() {
		// A showing dialog covers the screen for texts, taps and typing.
		return dialog() != null ? dialog().getWindow().getDecorView() : current.getWindow().getDecorView();
	}

	/** The dialog showing in front of the screen, or null. */
	static Dialog dialog() {
		Dialog d = ShadowDialog.getLatestDialog();
		return d != null && d.isShowing() ? d : null;
	}

	/** The texts in the view; with all, also the words of image buttons and what web views and maps show. */
	static void collect(View v, List<String> out, boolean all) {
		// A view that is not visible is skipped together with everything inside it.
		if (v == null || v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		else if (all && v.isClickable() && v.getContentDescription() != null)
			out.add("[" + v.getContentDescription() + "]");
		if (all && v instanceof WebView) {
			// a web view shows its page: its address, or the start of the HTML it was given
			ShadowWebView w = shadowOf((WebView) v);
			String page = w.getLastLoadDataWithBaseURL() != null ? w.getLastLoadDataWithBaseURL().data
					: w.getLastLoadData() != null ? w.getLastLoadData().data : w.getLastLoadedUrl();
			if (page != null)
				out.add("(web) " + page.substring(0, Math.min(page.length(), 160)));
		}
		if (all && v instanceof MapView)
			for (Overlay o : ((MapView) v).getOverlays())
				if (o instanceof ItemizedOverlay)
					for (Object item : (List<?>) ReflectionHelpers.getField(o, "items"))
						out.add("(marker) " + ((OverlayItem) item).getTitle() + " at " + ((OverlayItem) item).getPoint().getLatitudeE6() / 1e6
								+ "," + ((OverlayItem) item).getPoint().getLongitudeE6() / 1e6);
		if (v instanceof AdapterView) {
			Adapter a = ((AdapterView<?>) v).getAdapter();
			// Rows are built from the adapter, not taken from the laid-out children, so rows out
			// of sight count too.
			for (int p = 0; a != null && p < a.getCount(); p++)
				collect(a.getView(p, null, (ViewGroup) v), out, all);
		} else if (v instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
				collect(((ViewGroup) v).getChildAt(c), out, all);
	}

	public void describe(Activity a) {
		described++;
		System.out.println("== " + a.getClass().getName());
		// Only a toast newer than the last one told is printed.
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			System.out.println("   (toast) " + ShadowToast.getTextOfLatestToast());
		}
		// sign-in and dialogs, which the Facebook stand-in completes at once
		for (List<ShadowLog.LogItem> fb = ShadowLog.getLogsForTag("Facebook"); facebook < fb.size(); facebook++)
			System.out.println("   (facebook) " + fb.get(facebook).msg);
		List<String> shown = new ArrayList<String>();
		collect(front(), shown, true);
		for (String t : shown)
			System.out.println("   " + t.replace('\n', ' '));
	}

	/**
	 * Taps the first view showing the text (a list row by its item click, else its own click; "#3" is
	 * the third row of a list), turning pagers to their next pages until one shows it; false when none
	 * does.
	 */
	public boolean tap(String text) {
		// Searches again after each page turn, and gives up once no pager has a further page.
		while (!press(front(), text, false))
			if (!nextPage(front()))
				return false;
		after();
		return true;
	}

	/** Long-presses the first view or list row showing the text; a context menu it opens is in front for the next tap. */
	public boolean hold(String text) {
		if (!press(front(), text, true))
			return false;
		after();
		return true;
	}

	/** Taps, or with hold long-presses, the first view showing the text (by its text or its word) or the first list row. */
	static boolean press(View v, String text, boolean hold) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return false;
		// A TextView matches by its text only, any other view by its content description only.
		if (v instanceof TextView ? ((TextView) v).getText().toString().contains(text)
				: v.getContentDescription() != null && v.getContentDescription().toString().contains(text)) {
			// Climbs to the first ancestor that takes the press, so text inside a clickable row
			// presses the row.
			for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null)
				if (hold && p.isLongClickable())
					return p.performLongClick();
				else if (!hold && (p.hasOnClickListeners() || p.isClickable()))
					return p.performClick();
				else if (!hold && p instanceof ViewPager)
					return turnTo((ViewPager) p, text);
			return false;
		}
		if (v instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) v;
			Adapter a = av.getAdapter();
			for (int p = 0; a != null && p < a.getCount(); p++) {
				List<String> row = new ArrayList<String>();
				View rv = a.getView(p, null, av);
				collect(rv, row, false);
				// "#n", counted from 1, picks a row by its position.
				row.add("#" + (p + 1));
				for (String t : row)
					if (t.contains(text)) {
						// a list's long press: its item long click, else the row's context menu; when neither
						// takes it, lifting the finger taps the row
						if (hold && av instanceof AbsListView && (Boolean) ReflectionHelpers.callInstanceMethod(AbsListView.class, av, "performLongPress",
								ClassParameter.from(View.class, rv), ClassParameter.from(int.class, p), ClassParameter.from(long.class, a.getItemId(p))))
							return true;
						// The list's item click first; the row's own click only when the list has
						// no item listener.
						return av.performItemClick(rv, p, a.getItemId(p)) || rv.performClick();
					}
			}
		} else if (v instanceof ViewGroup)
			for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++)
				if (press(((ViewGroup) v).getChildAt(c), text, hold))
					return true;
		return false;
	}

	/** A page title of a pager's title strip: the pager is swiped to that page. */
	static boolean turnTo(ViewPager pager, String title) {
		for (int p = 0; p < pager.getAdapter().getCount(); p++)
			if (String.valueOf(pager.getAdapter().getPageTitle(p)).contains(title)) {
				// false turns the page at once, without animation.
				pager.setCurrentItem(p, false);
				return true;
			}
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

	/** Types the text into the edit field, in the screen or the dialog in front, whose hint or content description shows field. */
	public boolean type(String field, String text) {
		EditText e = field(front(), field);
		if (e == null)
			return false;
		// Focus first, as a tap on the field would give it.
		e.requestFocus();
		e.setText(text);
		after();
		return true;
	}

	static EditText field(View v, String field) {
		if (v == null || v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof EditText && (String.valueOf(((EditText) v).getHint()).contains(field) || String.valueOf(v.getContentDescription()).contains(field)))
			return (EditText) v;
		for (int c = 0; v instanceof ViewGroup && c < ((ViewGroup) v).getChildCount(); c++) {
			EditText e = field(((ViewGroup) v).getChildAt(c), field);
			if (e != null)
				return e;
		}
		return null;
	}

	/**
	 * Presses back on the dialog or screen in front, as the key does; a screen that finishes leaves,
	 * and the one under it shows again.
	 */
	public void back() {
		Dialog d = dialog();
		// Down, then up: the back action runs when the key is released.
		for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP })
			if (d != null)
				d.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
			else
				current.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_BACK));
		after();
	}

	/** Gives the device a position (GPS and network), which the screens' location managers report. */
	public void at(double lat, double lon) {
		position = new Location(LocationManager.GPS_PROVIDER);
		position.setLatitude(lat);
		position.setLongitude(lon);
		position.setTime(System.currentTimeMillis());
		for (ActivityController<? extends Activity> c : stack)
			locate(c.get());
		after();
	}

	void locate(Activity a) {
		ShadowLocationManager lm = shadowOf((LocationManager) a.getSystemService(Context.LOCATION_SERVICE));
		// Each provider gets its own copy of the position.
		lm.simulateLocation(LocationManager.GPS_PROVIDER, new Location(position));
		lm.simulateLocation(LocationManager.NETWORK_PROVIDER, new Location(position));
	}

	/** Answers the other app's pending request with this action, as that app does, with RESULT_OK. */
	public boolean answer(String action, Intent result) {
		// The newest request with that action first; the screens are tried from the top until one
		// accepts the result.
		for (int e = external.size() - 1; e >= 0; e--)
			if (action.equals(external.get(e).getAction()))
				for (int s = stack.size() - 1; s >= 0; s--)
					try {
						shadowOf(stack.get(s).get()).receiveResult(external.get(e), Activity.RESULT_OK, result);
						external.remove(e);
						after();
						return true;
					} catch (RuntimeException notThisOne) {
					}
		return false;
	}

	/** The camera app: stores the photo at the output its pending request names, then answers it. */
	public boolean photo(File file) throws Exception {
		for (Intent e : external)
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(e.getAction())) {
				// Every pending capture gets a copy, written to the path of its output Uri.
				File to = new File(((Uri) e.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
				to.getParentFile().mkdirs();
				Files.copy(file.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		return answer(MediaStore.ACTION_IMAGE_CAPTURE, new Intent());
	}

	/** The barcode scanner: answers its pending scan with the text. */
	public boolean scan(String text) {
		return answer("com.google.zxing.client.android.SCAN", new Intent().putExtra("SCAN_RESULT", text));
	}

	/** Starts the app again from the launcher on the same device: its screens closed, its database and files kept. */
	public void restart() {
		// Screens closed from the top down; static state, the database and files stay.
		while (!stack.isEmpty())
			stack.remove(stack.size() - 1).pause().stop().destroy();
		start(App.id);
	}

	/** Takes the content server stand-in off the network. */
	public static void offline() {
		server.stop();
		server = null;
	}

	/** After a step: waits, opens what was started and tells what the screen in front shows when it is still the same screen. */
	void after() {
		// If follow() already described a new screen or the close, the screen is not described
		// twice.
		int n = described;
		follow();
		if (print && described == n)
			describe(current);
	}

	/** Draws the screen in front into a PNG file. */
	public void png(File f) throws Exception {
		View root = front();
		// At least 1x1, since a bitmap cannot have a zero size, as before layout.
		Bitmap b = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(b));
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

}
