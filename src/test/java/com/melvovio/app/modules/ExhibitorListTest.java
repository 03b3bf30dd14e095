/*
 * Checks the exhibitor lists of event 1181: the full list with premium exhibitors first and letter
 * sections, its search, the lists for one category or brand, and the category tree. rows keeps
 * only names and headers from the displayed texts, in screen order, so each assertion fixes the
 * whole layout.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExhibitorListTest {
	/**
	 * These are the seven exhibitor names that rows looks for.
	 */
	static final List<String> NAMES = Arrays.asList("Barista Tools", "Bella Pasta", "Coffee Corner", "Kitchen Pro",
			"Linen & Co", "Table Design", "Zest Catering");
	Host h = new Host();

	@Before
	public void event() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
	}

	/** The exhibitor names and the section headers, in the order the list shows them. */
	List<String> rows() {
		List<String> out = new ArrayList<String>();
		// Any one-letter text counts as a letter header, and Premium counts as the premium header.
		for (String t : h.texts())
			if (NAMES.contains(t) || t.equals("Premium") || t.length() == 1)
				out.add(t);
		return out;
	}

	@Test
	public void premiumExhibitorsComeFirstAlsoWhenSearching() {
		// as the event launcher opens its module 2 row
		h.open(ExhibitorList.class, new Intent().putExtra("title", "EXHIBITORS").putExtra("eventid", "1181"));
		// Premium exhibitors show twice, once under Premium and again in their letter section, as
		// Barista Tools does under both Premium and B.
		assertEquals(Arrays.asList("Premium", "Barista Tools", "Kitchen Pro", "Zest Catering", "B", "Barista Tools",
				"Bella Pasta", "C", "Coffee Corner", "K", "Kitchen Pro", "L", "Linen & Co", "T", "Table Design", "Z",
				"Zest Catering"), rows());
		assertTrue(h.texts().contains("Booth A12"));
		// a key the screen does not use is left to the system
		assertFalse(h.current.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		((ExhibitorList) h.current).search(null);
		((EditText) h.current.findViewById(R.id.search_box)).setText("zest");
		// Searching zest keeps both sections, with the premium copy and the copy under Z.
		assertEquals(Arrays.asList("Premium", "Zest Catering", "Z", "Zest Catering"), rows());

		assertTrue(h.tap("Zest Catering"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		assertEquals("5506", h.current.getIntent().getStringExtra("id"));
	}

	@Test
	public void theExhibitorsOfACategory() {
		h.open(ExhiCats.class, new Intent().putExtra("title", "CATEGORIES").putExtra("eventid", "1181"));
		assertTrue(h.texts().containsAll(Arrays.asList("Coffee & drinks", "Kitchen equipment", "Table & decoration")));

		assertTrue(h.tap("Kitchen equipment"));
		assertEquals(ExhibitorList.class, h.current.getClass());
		// A category list has no Premium or letter headers, only its three names.
		assertEquals(Arrays.asList("Bella Pasta", "Kitchen Pro", "Zest Catering"), rows());
	}

	@Test
	public void aCategoryListOpenedAfterTheEventListKeepsItsOwnRows() {
		h.open(ExhibitorList.class, new Intent().putExtra("title", "EXHIBITORS").putExtra("eventid", "1181"));
		h.open(ExhiCats.class, new Intent().putExtra("title", "CATEGORIES").putExtra("eventid", "1181"));
		assertTrue(h.tap("Kitchen equipment"));
		((ExhibitorList) h.current).search(null);
		((EditText) h.current.findViewById(R.id.search_box)).setText("st");
		// st matches Bella Pasta and Zest Catering but not Kitchen Pro, and with the search open,
		// letter headers appear that the category list showed none of before.
		assertEquals(Arrays.asList("B", "Bella Pasta", "Z", "Zest Catering"), rows());

		h.back();
		h.back();
		h.back();
		// After three backs the screen offers Linen & Co, which the category list lacks, so the
		// full list kept its own rows and opens id 5504.
		assertTrue(h.tap("Linen & Co"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		assertEquals("5504", h.current.getIntent().getStringExtra("id"));
	}

	@Test
	public void theExhibitorsOfABrand() {
		h.open(ExhiBrands.class, new Intent());
		assertTrue(h.tap("SteelChef"));
		// The brand SteelChef lists two exhibitors and no headers.
		assertEquals(Arrays.asList("Kitchen Pro", "Zest Catering"), rows());
	}

	@Test
	public void theCategoryButtonOpensTheCategoryTree() {
		h.open(ExhibitorList.class, new Intent().putExtra("title", "EXHIBITORS").putExtra("eventid", "1181"));
		((ExhibitorList) h.current).search(null);
		// The category button is reached through the search bar opened by search(null).
		assertTrue(h.tap("Search by category"));
		assertEquals(GroupListNEW.class, h.current.getClass());
		assertEquals(Arrays.asList("Categories", "Coffee & drinks", "Kitchen equipment", "Table & decoration"), h.texts());

		assertTrue(h.tap("Coffee & drinks"));
		// The category lists Latte art demo beside its exhibitors, and only exhibitors of that
		// category.
		assertTrue(h.texts().containsAll(Arrays.asList("Barista Tools", "Coffee Corner", "Latte art demo")));
		assertFalse(h.texts().contains("Kitchen Pro"));
		assertTrue(h.tap("Coffee Corner"));
		assertEquals(ExhibitorDetail.class, h.current.getClass());
		assertTrue(h.texts().contains("Booth H2-04"));
	}

}
