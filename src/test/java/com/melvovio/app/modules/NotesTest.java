/*
 * Adds two notes to one image through AddNote, then opens the Notes overview. It checks that the
 * overview lists the image under its group with a note count, and that tapping the image opens its
 * notes. It also checks that the image is dropped from the overview once its notes are removed and
 * the user comes back.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NotesTest {

	@Test
	public void theOverviewCountsTheNotesPerImageAndOpensThem() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.typeid = "3";
		Host h = new Host();
		// Each pass opens a new AddNote with the same value 3402, so both notes belong to one
		// image and the overview counts 2.
		for (String note : new String[] { "Ask the price", "Call back" }) {
			// as the "add note" menu of ImagesList opens it
			h.open(AddNote.class, new Intent().putExtra("table", "imageid").putExtra("title", "Add note").putExtra("value", "3402"));
			((EditText) h.current.findViewById(R.id.text)).setText(note);
			h.current.findViewById(R.id.save).performClick();
		}

		// as a module 35 launcher opens it
		h.open(Notes.class, new Intent().putExtra("title", "Notes"));
		// The screen texts are passed as the failure message, so a failing run shows what was
		// actually listed.
		assertTrue(h.texts().toString(), h.texts().containsAll(Arrays.asList("ARTWORKS", "Blue bar, watercolour", "2 notes")));
		h.tap("Blue bar, watercolour");
		assertEquals(NotesOf.class, h.current.getClass());
		assertTrue(h.texts().containsAll(Arrays.asList("Ask the price", "Call back")));

		// with the notes gone, the overview shows none when the user comes back to it
		DB.remove("notes", "imageid", "3402");
		h.back();
		assertEquals(Notes.class, h.current.getClass());
		assertFalse(h.texts().contains("Blue bar, watercolour"));
	}

}
