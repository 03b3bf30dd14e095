/*
 * Turns the flashlight on and checks that the camera it opens is kept in App.camera, with torch
 * flash mode and a running preview. Turning it off must release that camera and clear the field,
 * which the photo screen's test also relies on.
 */
package com.melvovio.app.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.hardware.Camera;

import com.melvovio.app.Host;
import com.melvovio.app.utils.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlashLightTest {

	@Test
	public void turnsTheFlashOnAndOffKeepingTheCameraInApp() throws Exception {
		App.id = "2010";
		Host.startServer();
		Host.importApp();
		Host h = new Host();
		h.open(FlashLight.class, new Intent().putExtra("title", "FLASHLIGHT"));

		assertTrue(h.tap("Turn the light on"));
		Camera camera = App.camera;
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
		assertTrue(shadowOf(camera).isPreviewing());

		assertTrue(h.tap("Turn the light off"));
		assertNull(App.camera);
		assertTrue(shadowOf(camera).isReleased());
	}

}
