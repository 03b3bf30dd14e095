/*
 * Opens the catalogue list for a module name, as its launcher would, and checks the row order, a
 * row's icon and the item a row opens.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GroupListTest {

	@Test
	public void listsTheCatalogTypeInNumericOrderWithFixedIconsAndOpensAnItem() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		// as a module 24 launcher opens it
		Host h = new Host();
		h.open(GroupList.class, new Intent().putExtra("module", "Services").putExtra("title", "Services"));

		// order_value 10 comes after 2
		assertEquals(Arrays.asList("Services", "Office cleaning", "Window cleaning", "Carpet care"), h.texts());
		ListView list = (ListView) h.current.findViewById(android.R.id.list);
		// Row 1 is built straight from the adapter so the test can read which drawable resource
		// created its icon.
		ImageView icon = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.icon);
		assertEquals(R.drawable.secserv2, shadowOf(icon.getDrawable()).getCreatedFromResId());

		h.tap("Window cleaning");
		assertEquals(CatalogDetail.class, h.current.getClass());
		// The tapped row passes its own item id to the detail screen.
		assertEquals("3011", h.current.getIntent().getStringExtra("id"));
	}

}
