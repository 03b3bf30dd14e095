/*
 * Walks the notes of one image through adding, editing and deleting a note, and checks both the
 * screen and the notes table after each step. The same notesOf Intent is reused, so each NotesOf
 * opened lists the notes of image 3401. The NotesOf instance kept in list is later driven directly
 * to delete the note.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class NotesOfTest {

	@Test
	public void writesEditsAndDeletesTheNotesOfAnImage() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		App.typeid = "3";
		Host h = new Host();
		// as the note icon of ImagesList opens it
		Intent notesOf = new Intent().putExtra("imageid", "3401").putExtra("title", "Notes");
		h.open(NotesOf.class, notesOf);
		// The add button starts AddNote, and the test needs follow before current is that AddNote,
		// as the next assertion checks.
		h.current.findViewById(R.id.addnote).performClick();
		h.follow();
		assertEquals(AddNote.class, h.current.getClass());
		((EditText) h.current.findViewById(R.id.text)).setText("Ask the price");
		h.current.findViewById(R.id.save).performClick();
		// Counting rows by imageid checks that the save stored exactly one note for this image.
		assertEquals(1, DB.getSize("notes", "imageid", "3401"));

		// Reopening gives a fresh list that includes the saved note. The returned activity is kept
		// so the delete below can call it directly.
		NotesOf list = (NotesOf) h.open(NotesOf.class, notesOf);
		h.tap("Ask the price");
		EditText text = (EditText) h.current.findViewById(R.id.text);
		assertEquals("Ask the price", text.getText().toString());
		text.setText("Ask the price of the frame");
		h.current.findViewById(R.id.save).performClick();
		assertEquals("Ask the price of the frame", DB.getObject("notes", "imageid", "3401").get("text"));
		// Still one row shows that the edit changed the note in place rather than adding a second
		// one.
		assertEquals(1, DB.getSize("notes", "imageid", "3401"));

		// delete by long press
		list.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(0) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Position 0 is the only note, which is what a long press on that row would
				// report. The RoboMenuItem id 0 picks the delete action.
				return new AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		});
		assertEquals(0, DB.getSize("notes", "imageid", "3401"));
		// The adapter count must drop as well, so the list is refreshed after the delete and not
		// only the table.
		assertEquals(0, list.getListAdapter().getCount());
	}

}
