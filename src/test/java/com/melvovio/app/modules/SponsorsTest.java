/*
 * Starts the app from its launch screen and opens the sponsor list from its home tile. It checks
 * that each group heading comes before its sponsors, and that a tapped sponsor opens its detail
 * screen with the sponsor's id.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melvovio.app.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorsTest {

	@Test
	public void listsTheSponsorsByGroupAndOpensOne() throws Exception {
		Host.startServer();
		Host h = new Host();
		// start runs app 1538 from launch, so the sponsor screen is reached the way a user reaches
		// it.
		h.start("1538");
		assertTrue(h.tap("Sponsors"));
		java.util.List<String> texts = h.texts();
		// Comparing indexes checks only the order: heading, its sponsor, next heading, its
		// sponsor.
		assertTrue(texts.indexOf("Main partners") < texts.indexOf("Coffee Roasters Co"));
		assertTrue(texts.indexOf("Coffee Roasters Co") < texts.indexOf("Partners"));
		assertTrue(texts.indexOf("Partners") < texts.indexOf("Bakers Guild"));

		assertTrue(h.tap("Coffee Roasters Co"));
		assertEquals(SponsorDetail.class, h.current.getClass());
		assertEquals("3411", h.current.getIntent().getStringExtra("id"));
	}

}
