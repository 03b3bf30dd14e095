/*
 * Tests the restaurant catalog screen. A list level shows each dish with its price and can be
 * filtered with a search box, and a dish opens its detail screen. A catalog opened with the team
 * display type opens a team member's detail instead.
 */
package com.melvovio.app.restoflavor.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

	/**
	 * JUnit builds a new instance per test, so each test has its own Host.
	 */
	Host h = new Host();

	/**
	 * Runs before each test, so each one starts from app 2008 imported.
	 */
	@Before
	public void importApp() throws Exception {
		App.id = "2008";
		Host.startServer();
		Host.importApp();
	}

	@Test
	public void aListLevelIsSearchedByNameAndOpensTheItem() {
		// as Catalog opens a group of its own
		h.open(Catalog.class, new Intent().putExtra("title", "Starters").putExtra("id", "3201"));
		// The first text is the title, then one text per dish made of its name and price with no
		// separator.
		assertEquals(Arrays.asList("Starters", "Bruschetta6.50 EUR", "Minestrone7.00 EUR"), h.texts());

		// The search button shows the search box; setting its text then filters the list.
		h.current.findViewById(R.id.searchbtn).performClick();
		((EditText) h.current.findViewById(R.id.search_box)).setText("MINE");
		// The match ignores case: MINE finds the dish whose name starts with Mine.
		assertTrue(h.texts().contains("Minestrone"));
		// The dish that does not match is dropped from the list.
		assertTrue(!h.texts().contains("Bruschetta6.50 EUR"));

		h.tap("Minestrone");
		// A dish opens its detail screen with its name and description.
		assertEquals(CatalogDetail.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Minestrone", "Vegetable soup with borlotti beans.")));
	}

	@Test
	public void theTeamSliderOpensATeamMember() {
		// as a restaurant's module 41 launcher opens it
		h.open(Catalog.class, new Intent().putExtra("title", "Team").putExtra("id", "3203").putExtra("displaytype", "team"));
		// With displaytype team, a tapped member opens the team detail rather than the catalog
		// detail.
		h.tap("Marco Rossi");
		assertEquals(TeamDetail.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Marco Rossi", "Chef, trained in Bologna.")));
	}

}
