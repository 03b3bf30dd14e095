package com.melvovio.app;

import android.content.Intent;

import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The start: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.melvovio.app.Start
 * -Dexec.args="[appid] [--open ACTIVITY [key=value ...]] [--tap TEXT ...]". It runs the content server
 * stand-in, opens the app (or the given screen after importing the app's content), follows the screens
 * it opens, prints what each shows, taps the given texts in order and saves a PNG of the last screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	public static void main(String[] args) {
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
		if (a < args.length && args[a].matches("\\d+"))
			App.id = args[a++];
		Host.startServer();
		Host h = new Host();
		h.print = true;
		Intent i = new Intent();
		String cls = "com.melvovio.app.Splash";
		if (a < args.length && args[a].equals("--open")) {
			cls = args[++a].startsWith("com.") ? args[a] : "com.melvovio.app." + args[a];
			for (a++; a < args.length && !args[a].equals("--tap"); a++) {
				String[] kv = args[a].split("=", 2);
				if (kv[1].equals("true") || kv[1].equals("false"))
					i.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				else
					i.putExtra(kv[0], kv[1]);
			}
			Host.importApp();
		}
		i.setClassName("com.melvovio.app", cls);
		h.open(i);
		if (a < args.length && args[a].equals("--tap"))
			for (a++; a < args.length; a++)
				if (!h.tap(args[a]))
					System.out.println("!! nothing shows \"" + args[a] + "\"");
		File f = new File("target/screens/" + h.current.getClass().getSimpleName() + ".png");
		h.png(f);
		System.out.println("screen saved: " + f);
	}

}
