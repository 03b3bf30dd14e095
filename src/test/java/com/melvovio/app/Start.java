package com.melvovio.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;

import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.melvovio.app.Start
 * -Dexec.args="[appid|none] [--open ACTIVITY [key=value ...]] [--tap STEP ...]". It runs the content server
 * stand-in, opens the app (or the given screen after importing the app's content), follows the screens
 * it opens, prints what each shows, takes the steps in order (taps of texts, and what else a person
 * does on a phone) and saves a PNG of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) throws Exception {
		// The property marks the second JVM; without this check each run would start another.
		if (System.getProperty("jdk.net.hosts.file") == null) {
			// Runs again in a JVM of its own that, as the tests do, resolves names from their hosts file
			// only, so that no request (not even the app's own Apache client, which takes no proxy) leaves this machine.
			StringBuilder cp = new StringBuilder(System.getProperty("java.class.path"));
			// Under exec:java the test classes are on the context class loader, not on
			// java.class.path, so its URLs join the second JVM's class path.
			if (Thread.currentThread().getContextClassLoader() instanceof URLClassLoader)
				for (URL u : ((URLClassLoader) Thread.currentThread().getContextClassLoader()).getURLs())
					cp.append(File.pathSeparator).append(new File(u.toURI()));
			List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
					"-Djdk.net.hosts.file=src/test/resources/hosts", "-Drobolectric.usePreinstrumentedJars=false", "-cp", cp.toString(), Start.class.getName()));
			cmd.addAll(Arrays.asList(args));
			// The second JVM's exit code becomes this one's.
			System.exit(new ProcessBuilder(cmd).inheritIO().start().waitFor());
		}
		// JUnit passes no arguments to a test, so they go in a system property, one per line.
		System.setProperty("start.args", String.join("\n", args));
		Result r = new JUnitCore().run(Start.class);
		for (Failure f : r.getFailures())
			System.out.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String[] args = System.getProperty("start.args", "").split("\n");
		int a = 0;
		// A leading number or "none" is the app id; "none" becomes the empty id, which starts the
		// app list.
		if (a < args.length && args[a].matches("\\d+|none"))
			App.id = args[a++].replace("none", "");
		Host.startServer();
		Host.server.log = true;
		// The app's own Apache client takes no proxy: the hosts file gives the upload host this machine,
		// and the stand-in answers on its port 80 too.
		try {
			Host.server.listen(80);
		} catch (java.io.IOException e) {
			System.out.println("!! the stand-in cannot listen on port 80 (" + e + "): the photo upload fails");
		}
		// the phone has a camera
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		Host h = new Host();
		h.print = true;
		Intent i = new Intent();
		String cls = "com.melvovio.app.Splash";
		if (a < args.length && args[a].equals("--open")) {
			// A name without a package is taken from the app's package.
			cls = args[++a].startsWith("com.") ? args[a] : "com.melvovio.app." + args[a];
			for (a++; a < args.length && !args[a].equals("--tap"); a++) {
				String[] kv = args[a].split("=", 2);
				// Only true and false become boolean extras; every other value, numbers too, stays
				// a string.
				if (kv[1].equals("true") || kv[1].equals("false"))
					i.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				else
					i.putExtra(kv[0], kv[1]);
			}
			// An opened screen skips Splash, so the app's content is imported first, as Splash
			// would do.
			Host.importApp();
		}
		i.setClassName("com.melvovio.app", cls);
		h.open(i);
		if (a < args.length && args[a].equals("--tap"))
			for (a++; a < args.length; a++)
				if (!step(h, args[a]))
					System.out.println("!! nothing shows \"" + args[a] + "\"");
		File f = new File("target/screens/" + h.current.getClass().getSimpleName() + ".png");
		h.png(f);
		System.out.println("screen saved: " + f);
	}

	/**
	 * What a person does on the phone: type:FIELD=TEXT, hold:TEXT (a long press), back, at:LAT,LON
	 * (the position), photo:FILE (the camera app's answer), scan:TEXT (the scanner's), restart (a new
	 * launch), offline (the content server goes away); anything else is a tap on the text.
	 */
	static boolean step(Host h, String s) throws Exception {
		System.out.println("-- " + s);
		// Split at the first colon only, so a typed or scanned text may hold colons.
		String[] p = s.split(":", 2);
		// once the app has closed, the phone's home screen shows none of it until a new launch
		if (h.stack.isEmpty() && !s.equals("restart") && !s.equals("offline"))
			return false;
		// The exact words back, restart and offline are steps, never taps on a text.
		if (s.equals("back"))
			h.back();
		else if (s.equals("restart"))
			h.restart();
		else if (s.equals("offline"))
			Host.offline();
		else if (p[0].equals("type") && p.length > 1 && p[1].contains("="))
			return h.type(p[1].split("=", 2)[0], p[1].split("=", 2)[1]);
		else if (p[0].equals("hold") && p.length > 1)
			return h.hold(p[1]);
		else if (p[0].equals("at") && p.length > 1)
			h.at(Double.parseDouble(p[1].split(",")[0]), Double.parseDouble(p[1].split(",")[1]));
		else if (p[0].equals("photo") && p.length > 1)
			return h.photo(new File(p[1]));
		else if (p[0].equals("scan") && p.length > 1)
			return h.scan(p[1]);
		else
			return h.tap(s);
		// back, restart, offline and at always report success.
		return true;
	}

}
