/*
 * Walks from the speaker list to one speaker's detail screen. The phone and mail rows hand off to
 * outside apps, and the sessions button narrows the session list to that speaker. Outside intents
 * are not started: Host records them in its external list in the order they were fired.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SpeakerDetailTest {

	@Test
	public void aSpeakersPhoneMailAndSessions() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.curEventId = "1181";
		App.typeid = "3";
		Host h = new Host();
		// as the programme's speaker button opens the list
		h.open(SpeakerList.class, new Intent().putExtra("title", "Speakers"));
		// The list shows each speaker's name together with the organisation rows.
		assertTrue(h.texts().containsAll(Arrays.asList("Anna Peeters", "Hotel School Gent", "Marc Dubois", "Sofie Janssens")));
		assertTrue(h.tap("Anna Peeters"));
		assertEquals(SpeakerDetail.class, h.current.getClass());
		assertTrue(h.texts().contains("Anna teaches hospitality management and advises hotel groups."));

		// Phone is tapped before mail, so external index 0 is the dial intent and index 1 the mail
		// intent.
		assertTrue(h.tap("+32 9 111 22 33"));
		assertTrue(h.tap("anna.peeters@hotelschool.example"));
		assertEquals(Intent.ACTION_DIAL, h.external.get(0).getAction());
		// The data string is decoded before comparing, because the spaces and plus sign of the
		// number are encoded inside the tel: Uri.
		assertEquals("tel:+32 9 111 22 33", Uri.decode(h.external.get(0).getDataString()));
		assertEquals("mailto:anna.peeters@hotelschool.example", h.external.get(1).getDataString());

		// Sessions open in the per-separator list, filtered to this speaker.
		assertTrue(h.tap("Show sessions"));
		assertEquals(SessionsPerSeparator.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Opening keynote: the future of hospitality", "Closing panel: finding and keeping staff")));
		// A session of another speaker must not appear in the filtered list.
		assertFalse(h.texts().contains("Coffee roasting workshop"));
	}
}
