/*
 * Covers both login forms. The first is the app chooser reached by starting with an empty app id,
 * which after a valid login lists the user's apps and starts the one tapped. The second is the
 * separate login screen, where a wrong password leaves the form up and shows a toast.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.TCLauncherVenue;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppListTest {

	@Test
	public void aLoggedInUserChoosesOneOfHisAppsAndItStarts() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("");
		assertEquals(AppList.class, h.current.getClass());

		((EditText) h.current.findViewById(R.id.user)).setText("guide");
		((EditText) h.current.findViewById(R.id.pass)).setText("guide");
		assertTrue(h.tap("Log in"));
		// The four apps of user guide appear only after the login has gone through.
		assertTrue(h.texts().containsAll(Arrays.asList("Harbour Hall", "Old Mill Arts Centre", "Riverside City Guide", "Lakeside Campus")));

		assertTrue(h.tap("Harbour Hall"));
		// Picking an app sets the static App.id before its venue launcher opens.
		assertEquals("2001", App.id);
		assertEquals(TCLauncherVenue.class, h.current.getClass());
	}

	@Test
	public void aWrongPasswordOnTheLoginScreenIsTold() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.open(LoginScreen.class, new Intent());
		h.type("User name", "guide");
		h.type("Password", "wrong");
		assertTrue(h.tap("Log in"));
		assertEquals(LoginScreen.class, h.current.getClass());
		assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());

		// the app chooser's own login form stays too
		ShadowToast.reset();
		// Clearing the toasts first makes the next check see the chooser's own toast rather than
		// the one left by the login screen.
		h.start("");
		((EditText) h.current.findViewById(R.id.user)).setText("guide");
		((EditText) h.current.findViewById(R.id.pass)).setText("wrong");
		assertTrue(h.tap("Log in"));
		assertEquals("Something went wrong.", ShadowToast.getTextOfLatestToast());
		assertTrue(h.texts().contains("Log in"));
	}

}
