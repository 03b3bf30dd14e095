/*
 * Before each test, opens the image list for one exhibitor with the SQL where clause the exhibitor
 * detail passes, and checks its rows. The tests then cover starring an image into favourites, the
 * favourites view of the same screen, how the adapter handles an image without a description, and
 * the path from a row into the gallery and the image's notes.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.R;
import com.melvovio.app.Host;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.DB;
import com.melvovio.app.utils.TCListObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagesListTest {

	Host h = new Host();

	@Before
	public void openAsExhibitorDetailDoes() throws Exception {
		App.id = "1538";
		Host.startServer();
		Host.importApp();
		h.open(ImagesList.class, new Intent().putExtra("title", "More pictures")
				.putExtra("where", "WHERE tableName == 'exhibitor' AND tableId == 5505"));
		// The list title is the first text, followed by one description per image.
		assertEquals(Arrays.asList("More pictures", "Red kitchen, oil on canvas", "Blue bar, watercolour", "Green terrace, photograph"), h.texts());
	}

	@Test
	public void theStarMakesAFavouriteShownInTheFavouritesList() {
		ListView list = (ListView) h.current.findViewById(android.R.id.list);
		// Row 1 is built straight from the adapter to reach its star button.
		list.getAdapter().getView(1, null, list).findViewById(R.id.star).performClick();
		assertEquals(1, DB.getSize("favorites", "imageid", "3402"));

		// Starring shows a dialog, and its negative button leads to the favourites list.
		AlertDialog added = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		added.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		h.follow();
		// The favourites list is this same screen started with a boolean extra set.
		assertTrue(h.current.getIntent().getBooleanExtra("favorites", false));
		assertEquals(Arrays.asList("Favorites", "Blue bar, watercolour"), h.texts());
	}

	@Test
	public void aRowOfAnImageWithoutDescriptionShowsTheNextImagesDescription() {
		ImagesList.TCListObjectAdapter adapter = new ImagesList.TCListObjectAdapter(Arrays.asList(
				new TCListObject("1", null, null, null, null), new TCListObject("2", "Blue bar", null, null, null)),
				R.drawable.icon, (ImagesList) h.current);
		// Row 0's view is passed back as convertView for row 1, so the reused row must end up with
		// its text visible for the image that has a description.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals(View.VISIBLE, row.findViewById(R.id.text).getVisibility());
	}

	@Test
	public void aRowOpensTheGalleryAtThatImageWhoseNotesButtonOpensItsNotes() {
		// Tapping the third row opens the gallery at index 2.
		h.tap("Green terrace");
		assertEquals(Gallery.class, h.current.getClass());
		assertEquals(2, ((android.widget.Gallery) h.current.findViewById(R.id.ga)).getSelectedItemPosition());

		h.current.findViewById(R.id.notes).performClick();
		h.follow();
		assertEquals(NotesOf.class, h.current.getClass());
		// The notes screen is opened for that image's own id.
		assertEquals("3403", h.current.getIntent().getStringExtra("imageid"));
	}

}
