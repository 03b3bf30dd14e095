/*
 * Starts chain app 2008 and picks one of its restaurants. The test then checks that the chosen
 * venue becomes current, that a grid tile shows its drawable, and that the Info tile opens its
 * screen.
 */
package com.melvovio.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.actionbarsherlock.R;
import com.melvovio.app.restoflavor.InfoManager;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TCLauncherRestoTabsTest {

	@Test
	public void aRestaurantOfTheChainOpensItsOwnGrid() throws Exception {
		Host.startServer();
		Host h = new Host();
		h.start("2008");
		assertTrue(h.texts().containsAll(java.util.Arrays.asList("Sole Centrum", "Sole Zuid")));

		assertTrue(h.tap("Sole Zuid"));
		assertEquals(TCLauncherResto.class, h.current.getClass());
		// Choosing a restaurant leaves its id in the static App.curVenueId.
		assertEquals("3102", App.curVenueId);
		// the tile named after a drawable of this app shows that drawable
		GridView grid = (GridView) h.current.findViewById(R.id.grid);
		// The first tile's view is built straight from the adapter, with no recycled view, so its
		// icon can be read.
		ImageView icon = (ImageView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.icon);
		assertEquals(R.drawable.l_info, shadowOf(icon.getDrawable()).getCreatedFromResId());

		assertTrue(h.tap("Info"));
		assertEquals(InfoManager.class, h.current.getClass());
	}

}
