/*
 * Tests the restaurant menu group, an ActivityGroup that hosts the menu as a child Catalog. A menu
 * group opens a grid of thumbnails, and a thumbnail opens the gallery for that dish. The group
 * stays open while the restaurant's ad timer runs.
 */
package com.melvovio.app.restoflavor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.modules.Gallery;
import com.melvovio.app.restoflavor.modules.Catalog;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogManagerTest {

	@Test
	public void hostsTheMenuSliderAndAGroupOpensItsThumbnails() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.typeid = "8";
		// as a module 33 launcher of a restaurant opens it
		Host h = new Host();
		// The menu is opened with its catalog id and title under App.typeid 8.
		h.open(CatalogManager.class, new Intent().putExtra("id", "3200").putExtra("title", "Menu"));
		// The menu runs as the group's current child, so the child's class is read from the local
		// activity manager.
		assertEquals(Catalog.class, ((ActivityGroup) h.current).getLocalActivityManager().getCurrentActivity().getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Menu", "Desserts", "Our team")));

		h.tap("Desserts");
		GridView grid = (GridView) h.current.findViewById(R.id.grid);
		// The tapped group holds two dishes, so the grid has two cells.
		assertEquals(2, grid.getAdapter().getCount());
		// The second dish is clicked by position, with the adapter's id for that position, as a
		// real click would pass it.
		grid.performItemClick(null, 1, grid.getAdapter().getItemId(1));
		// The click only asks for a new screen; follow opens it.
		h.follow();
		assertEquals(Gallery.class, h.current.getClass());
		// The gallery gets the single image of the dish in urls and the dish name as its title.
		assertEquals("http://files.example/business_resto/dish3.png", h.current.getIntent().getStringExtra("urls"));
		assertEquals("Tiramisu", h.current.getIntent().getStringExtra("title"));
	}

	@Test
	public void theMenuStaysOpenWhileTheRestaurantsAdRuns() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
		App.typeid = "8";
		Host h = new Host();
		// The group itself is kept, so its finishing state can be checked after the ad timer has
		// run.
		Activity group = h.open(CatalogManager.class, new Intent().putExtra("id", "3200").putExtra("title", "Menu"));
		// the restaurant's ad changes after 4 seconds; the group itself has no sponsor view to show it in
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		// Ten seconds is past the first ad change, so any ad update has already run by the time
		// these checks are made.
		assertFalse(group.isFinishing());
		assertTrue(h.texts().contains("Desserts"));
	}

}
