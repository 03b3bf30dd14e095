/*
 * Checks that a business's information screen, opened with no title as the home screen of a
 * business does, shows the business name and its description for App.curVenueId.
 */
package com.melvovio.app.modules.business;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void showsTheBusinessNameAndInformation() throws Exception {
		App.id = "2004";
		Host.startServer();
		Host.importApp();
		App.curVenueId = "3001";
		// as the home screen of a business opens it, with no title
		Host h = new Host();
		h.open(Info.class, new Intent());

		List<String> texts = h.texts();
		// The text list is the failure message, so a failed run shows what the screen did display.
		assertTrue(texts.toString(), texts.contains("Brightline services"));
		assertTrue(texts.contains("Brightline keeps offices, shops and homes clean since 1998."));
	}

}
