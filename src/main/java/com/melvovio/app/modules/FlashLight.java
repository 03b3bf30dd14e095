package com.melvovio.app.modules;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.R;
import com.melvovio.app.TCActivity;
import com.melvovio.app.utils.App;

/**
 * Flashlight: turns the camera's flash on as a torch and off again. The camera stays open in
 * App.camera while the light burns, also after leaving the screen; FBPicture releases it before
 * it takes a picture.
 */
public class FlashLight extends TCActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.flashlight);
		super.onCreate(savedInstanceState);
		showState();
	}

	public void flash(View v) {
		// A null camera means the light is off. The same field decides which way a tap switches
		// it.
		if (App.camera == null) {
			App.camera = Camera.open();
			Camera.Parameters param = App.camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
			App.camera.setParameters(param);
			App.camera.startPreview();
		} else {
			App.camera.stopPreview();
			Camera.Parameters param = App.camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			App.camera.setParameters(param);
			// Releasing the camera and clearing App.camera lets other screens open the camera
			// again.
			App.camera.release();
			App.camera = null;
		}
		showState();
	}

	private void showState() {
		((TextView) findViewById(R.id.flash)).setText(App.camera == null ? R.string.flash_on : R.string.flash_off);
	}
}
