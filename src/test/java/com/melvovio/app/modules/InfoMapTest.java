/*
 * Opens the venue map for the current venue and checks its contact texts. It then taps just above
 * the centre of the map, where the venue's marker is drawn. Confirming the dialog must send a geo
 * intent with the address as its query.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.actionbarsherlock.R;
import com.google.android.maps.MapView;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InfoMapTest {

	@Test
	public void theVenuesMarkerOffersToNavigateThere() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.curVenueId = "3101";
		// as a module 21 launcher of a venue app opens it
		Host h = new Host();
		h.open(InfoMap.class, new Intent());
		assertTrue(h.texts().containsAll(Arrays.asList("Sole Centrum", "Grote Markt 5, 9000 Gent", "+32 9 222 33 44",
				"centrum@sole.example", "Wood-fired pizza and fresh pasta in the old town.")));

		// the venue is at the centre of the map; its marker stands above that point
		MapView map = (MapView) h.current.findViewById(R.id.mapviewtje);
		long t = SystemClock.uptimeMillis();
		// An up event 5 px above the centre falls on the marker, which is drawn above the venue's
		// point at the centre of the map.
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, map.getWidth() / 2, map.getHeight() / 2 - 5, 0));
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertTrue(h.texts().contains("Start navigation to this location?"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		h.follow();
		// The address is URL-encoded, with spaces as %20 and the comma as %2C, and 0,0 given as
		// the coordinates.
		assertEquals("geo:0,0?q=Grote%20Markt%205%2C%209000%20Gent", h.external.get(0).getData().toString());
	}

}
