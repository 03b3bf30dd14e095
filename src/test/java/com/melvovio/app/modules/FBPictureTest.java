/*
 * Drives the photo screen through a full capture. The test taps the capture button and then acts
 * as the camera app: it writes a PNG to the output URI from the recorded capture intent and
 * answers RESULT_OK. It then decodes what the screen left in that file. open sets shared static
 * state (App.id, the test server, the imported app and the camera feature) before creating the
 * screen. shoot must come after the tap, because it reads EXTRA_OUTPUT from the intent that tap
 * recorded in h.external. The tests check the square crop, the corner watermark pixel, the release
 * of a camera held in App.camera, and that the photo folder is created.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FBPictureTest {

	@Test
	public void takesASquarePhotoWithTheWatermarkAndSignsInToShareIt() throws Exception {
		// A camera left open in App.camera, as the flashlight screen keeps it; taking a picture
		// must release it and clear the field so the device is free for the capture.
		Camera flashlight = App.camera = Camera.open();
		Host h = new Host();
		FBPicture screen = open(h);

		assertTrue(h.tap("Take picture"));
		assertNull(App.camera);
		assertTrue(shadowOf(flashlight).isReleased());
		// The first intent the host recorded as leaving the app is the capture request, whose
		// output URI shoot writes to.
		Intent capture = h.external.get(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());

		// A 300x200 shot is cropped to its shorter side, giving 200x200, and the fill colour still
		// shows at (10,10) away from the watermark.
		Bitmap saved = shoot(screen, capture, 300, 200);
		assertEquals(200, saved.getWidth());
		assertEquals(200, saved.getHeight());
		assertEquals(Color.rgb(20, 120, 200), saved.getPixel(10, 10));
		// watermark.png (magenta) in the bottom right corner
		assertEquals(Color.rgb(200, 30, 140), saved.getPixel(190, 190));

		// Signing in leaves an access token in the screen's private preferences; only its presence
		// is checked, not its value.
		assertTrue(h.tap("Share on Facebook"));
		assertNotNull(screen.getPreferences(Activity.MODE_PRIVATE).getString("access_token", null));
	}

	@Test
	public void aSquarePhotoIsItsOwnCrop() throws Exception {
		Host h = new Host();
		FBPicture screen = open(h);
		assertTrue(h.tap("Take picture"));
		// A 100x100 shot is already square, so its width of 100 is kept.
		Bitmap saved = shoot(screen, h.external.get(0), 100, 100);
		assertEquals(100, saved.getWidth());
		assertEquals(Color.rgb(20, 120, 200), saved.getPixel(10, 10));
	}

	@Test
	public void thePhotoFolderIsMadeSoTheWatermarkedPhotoIsSaved() throws Exception {
		Host h = new Host();
		FBPicture screen = open(h);
		assertTrue(h.tap("Take picture"));
		Intent capture = h.external.get(0);
		// a camera app that gives back only a small copy
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)));
		// The answer carries only a small bitmap under "data" and the test never creates the
		// folder, unlike shoot; the file at EXTRA_OUTPUT must exist anyway, so the screen has to
		// make the folder itself.
		assertTrue(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()).exists());
	}

	/** The festival photo screen of app 2010, on a phone with a camera. */
	static FBPicture open(Host h) throws Exception {
		// These statics are shared by the whole app, so every test sets them again before it opens
		// any screen.
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		// The camera feature is declared before the screen is created, so whatever the screen
		// reads while starting already includes it.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		return (FBPicture) h.open(FBPicture.class, new Intent().putExtra("title", "FESTIVAL PHOTO"));
	}

	/** The camera app stores a photo of that size where it is asked to and answers; the photo as the screen saves it. */
	static Bitmap shoot(FBPicture screen, Intent capture, int width, int height) throws Exception {
		File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// The folder in the output URI may not exist yet, and the PNG cannot be written without
		// it.
		photo.getParentFile().mkdirs();
		Bitmap shot = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.rgb(20, 120, 200));
		FileOutputStream out = new FileOutputStream(photo);
		// PNG at quality 100 is lossless, so the screen starts from the exact fill colour that is
		// later compared pixel by pixel.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// An empty result intent, so the screen has to read the photo from the file rather than
		// from a "data" extra.
		shadowOf(screen).receiveResult(capture, Activity.RESULT_OK, new Intent());
		FileInputStream in = new FileInputStream(photo);
		// The file is decoded after the result, so it holds what the screen wrote back, not the
		// raw shot.
		Bitmap saved = BitmapFactory.decodeStream(in);
		in.close();
		return saved;
	}

}
