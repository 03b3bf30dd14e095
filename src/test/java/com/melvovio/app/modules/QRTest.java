/*
 * Feeds scan results into QR through Robolectric's shadow of the activity. A web link, http or
 * https, opens Webview with that url and finishes the QR screen. Any other text shows an error
 * toast and finishes it too. Each QR opened sends one external scan intent, recorded in h.external
 * in order, so the three runs answer indexes 0, 1 and 2.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class QRTest {

	@Test
	public void aScannedLinkOpensInTheWebViewAnythingElseIsABadCode() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		Host h = new Host();
		// as the event launcher opens its module 34 row; the scan is the barcode scanner's work
		Activity qr = h.open(QR.class, new Intent().putExtra("title", "SCAN QR").putExtra("eventid", "1181"));
		// The scan intent is recorded right after opening, so QR requests the scan as it starts.
		Intent scan = h.external.get(0);
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// receiveResult hands the result back to the activity as if the scanner had returned,
		// matched to the request that started it.
		shadowOf(qr).receiveResult(scan, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "http://www.horecaexpo.example/plan"));
		// follow brings up the Webview that the result started.
		h.follow();
		assertTrue(qr.isFinishing());
		assertEquals(Webview.class, h.current.getClass());
		assertEquals("http://www.horecaexpo.example/plan", h.current.getIntent().getStringExtra("url"));

		qr = h.open(QR.class, new Intent().putExtra("title", "SCAN QR").putExtra("eventid", "1181"));
		shadowOf(qr).receiveResult(h.external.get(1), Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "BOOTH A12"));
		// A result without a link ends in this toast and the QR screen still closes.
		assertEquals("This QR code does not contain a valid link.", ShadowToast.getTextOfLatestToast());
		assertTrue(qr.isFinishing());

		qr = h.open(QR.class, new Intent().putExtra("title", "SCAN QR").putExtra("eventid", "1181"));
		// The https form is accepted as well as http.
		shadowOf(qr).receiveResult(h.external.get(2), Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "https://www.horecaexpo.example/plan"));
		h.follow();
		assertEquals("https://www.horecaexpo.example/plan", h.current.getIntent().getStringExtra("url"));
	}
}
