/*
 * Opens the shops tabs of event 1181 and checks the list tab. It then switches to the map tab and
 * taps a marker to reach an exhibitor's detail.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ViewSwitcher;

import com.actionbarsherlock.R;
import com.google.android.maps.MapView;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorTabsTest {

	@Test
	public void theExhibitorsOnTheMapTab() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		Host h = new Host();
		ExhibitorTabs tabs = (ExhibitorTabs) h.open(ExhibitorTabs.class, new Intent().putExtra("title", "SHOPS"));
		assertTrue(h.texts().containsAll(Arrays.asList("SHOPS", "Barista Tools", "Zest Catering")));
		// a key the screen does not use is left to the system
		assertFalse(tabs.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// t2 switches to the map, the switcher's child at index 1.
		tabs.t2(null);
		assertEquals(1, ((ViewSwitcher) tabs.findViewById(R.id.switcher)).getDisplayedChild());
		ExhibitorTabs.HelloItemizedOverlay markers = (ExhibitorTabs.HelloItemizedOverlay)
				((MapView) tabs.findViewById(R.id.mapview)).getOverlays().get(0);
		// Seven markers sit on the map's first overlay.
		assertEquals(7, markers.size());
		// Tapping marker 3 shows a cell with the exhibitor's name and an arrow, and tapping that
		// cell opens the detail.
		markers.onTap(3);
		assertTrue(h.tap("Kitchen Pro   >"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		assertTrue(h.texts().contains("Booth C01"));
	}
}
