/*
 * Checks that the sponsor pager builds one page per promotion of the imported app. It also checks
 * that clicking the image on the page now shown opens that promotion's link in the in-app web
 * view.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SponsorViewPagerTest {

	@Test
	public void eachPromotionPageOpensItsSponsorsPage() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		SponsorViewPager pager = (SponsorViewPager) h.open(SponsorViewPager.class, new Intent());
		ViewPager vp = (ViewPager) pager.findViewById(R.id.viewerpager);
		// The imported app has two promotions, so the adapter gives two pages.
		assertEquals(2, vp.getAdapter().getCount());

		// The pager moves to the second page first, so the check shows that the click uses the
		// link of the page now shown.
		vp.setCurrentItem(1);
		pager.findViewById(R.id.sponsorimg).performClick();
		// The click only asks for a new screen; follow has Host open it.
		h.follow();
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://shortlinks.example/sponsor-two", h.current.getIntent().getStringExtra("url"));
	}

}
