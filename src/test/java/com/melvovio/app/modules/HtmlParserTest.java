/*
 * Opens the HTML screen with no extras and checks that the app's stored route text is split into
 * one heading and its cells. These must be the only texts shown, in this order.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class HtmlParserTest {

	@Test
	public void showsTheRouteAsAHeadingAndCells() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		h.open(HtmlParser.class, new Intent());
		assertEquals(Arrays.asList("From E34 / A21", "+ From Antwerpen,", "take exit 24 'TURNHOUT-CENTRUM' and follow Kasterlee,"
				+ " Geel, Meerhout or take exit 22 'GIERLE' and follow Tielen, Lichtaart, Geel, Meerhout."), h.texts());
	}

}
