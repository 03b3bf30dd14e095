/*
 * Lets the user take a photo with the device camera app, shows it square-cropped and watermarked,
 * and uploads it for sharing on Facebook. takePic frees the shared App.camera and asks the camera
 * app to write a timestamped file. onActivityResult loads that file or the returned thumbnail,
 * crops, watermarks and displays it, and writes it back as PNG before revealing the share button.
 * share calls authorize; onAuthorize starts HttpMultipartPost, which posts the file with app,
 * Facebook and device ids, takes the reply as the image URL and opens the Facebook share dialog.
 * The filename field links these steps, so takePic must run before a share.
 */
package com.melvovio.app.modules;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.R;
import com.melvovio.app.FBActivity;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.FB;
import com.melvovio.app.utils.Internet;
import com.melvovio.app.utils.LO;
import com.melvovio.app.utils.ProgressMultipartEntity;
import com.melvovio.app.utils.User;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;
import com.melvovio.tcanalytics.TCAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class FBPicture extends FBActivity {
	/**
	 * URL returned by the upload server; set in onPostExecute and kept for later uploads in this
	 * activity.
	 */
	String imageurl;
	/**
	 * Request code matched in onActivityResult.
	 */
	final int PICTURE_TAKEN = 1;
	boolean shareable = true;
	/**
	 * Path set by takePic for each shot; read when decoding and uploading, and deleted after a
	 * completed share.
	 */
	String filename;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fb_picture);
		super.onCreate(savedInstanceState);

		TCAnalytics.log(this, "/App/" + App.id + "/takepicture", "1");

		try {
			// Any failure here, such as LO.launcher being absent, leaves the layout's own
			// background.
			findViewById(R.id.screen).setBackgroundDrawable(LO.launcher);
		} catch (Exception e) {
		}

		Internet.required();

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA)) {
			Toast.makeText(App.act, "Camera is not supported.",
					Toast.LENGTH_LONG).show();
			onBackPressed();
			finish();
		}

		final View placeholder = findViewById(R.id.placeholder);

		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		int width = display.getWidth(); // deprecated
		int height = display.getHeight(); // deprecated
		// Shorter screen side, e.g. 480 on a 480x800 display.
		final int side = (width > height) ? height : width;
		
		// post defers this until the view is attached and laid out; the resize then makes the
		// placeholder a square of that side.
		placeholder.post(new Runnable() {
			public void run() {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
				params.height = side;
				params.width = side;
				placeholder.setLayoutParams(params);
			}
		});
		
	}

	public void takePic(View v) {
		// The app-wide camera is stopped, its flash turned off and released so the camera app can
		// open it, since one client holds the camera at a time. Setting App.camera to null marks
		// it as free.
		if (App.camera != null) {
			App.camera.stopPreview();
			Camera.Parameters param = App.camera.getParameters();
			param.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
			App.camera.setParameters(param);
			App.camera.release();
			App.camera = null;
		}
		// The name holds day, month, year, hour, minute and second, so two shots in the same
		// second share one file.
		filename = Environment.getExternalStorageDirectory() + "/EventPhotos/"
				+ new SimpleDateFormat("ddMMyyyyHHmmss").format(new Date())
						.toString() + ".png";

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		// EXTRA_OUTPUT asks the camera app to save the full image at this path; apps that ignore
		// it return only a small bitmap in the "data" extra, which onActivityResult falls back to.
		intent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.fromFile(new File(filename)));
		startActivityForResult(intent, PICTURE_TAKEN);
	}

	public void share(View v) {
		// The upload does not start here; it starts only from onAuthorize.
		authorize();
	}

	@Override
	public void onAuthorize() {
		// Overrides the FBActivity hook; the upload runs off the UI thread.
		new HttpMultipartPost().execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, for any request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case PICTURE_TAKEN:
				Bitmap input = null;
				try {
					input = getBitmap(filename);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				// Fallback when the file could not be decoded.
				if (input == null && data != null && data.hasExtra("data")) {
					Bundle extras = data.getExtras();
					input = (Bitmap) extras.get("data");
				}

				if (input != null) {
					try {
						int wi_he;
						Bitmap bmOverlay;

						// The square's side is the shorter edge and the crop is centred: a
						// 1200x800 photo gives side 800 and offsets (200, 0).
						if (input.getHeight() > input.getWidth()) {
							wi_he = input.getWidth();
						} else {
							wi_he = input.getHeight();
						}

						Bitmap croppedBitmap = Bitmap
								.createBitmap(
										input,
										(input.getWidth() - wi_he) / 2,
										(input.getHeight() - wi_he) / 2,
										wi_he, wi_he);
						// a square photo is its own crop, which is drawn below
						if (croppedBitmap != input)
							input.recycle();

						// A fresh mutable bitmap is drawn into, since a Canvas cannot draw into an
						// immutable bitmap, which the crop may be.
						bmOverlay = Bitmap.createBitmap(
								croppedBitmap.getWidth(),
								croppedBitmap.getHeight(),
								croppedBitmap.getConfig());
						Canvas canvas = new Canvas(bmOverlay);
						canvas.drawBitmap(croppedBitmap, new Matrix(), null);

						if (LO.watermarkFestivals != null) {

							Bitmap watermark = ((BitmapDrawable) LO.watermarkFestivals)
									.getBitmap();

							double waterheight = watermark.getHeight();
							double waterwidth = watermark.getWidth();
							double newheight;
							double newwidth;

							// The watermark's longer edge is scaled to a quarter of the crop side,
							// keeping its aspect. On a 600 crop, a 200x400 watermark gets height
							// 150, ratio 0.375 and width 75, and is drawn at (525, 450), the
							// bottom-right corner.
							if (waterheight > waterwidth) {
								newheight = (croppedBitmap.getHeight() / 4);
								double perc = newheight / waterheight;
								newwidth = waterwidth * perc;
							} else {
								newwidth = (croppedBitmap.getWidth() / 4);
								double perc = newwidth / waterwidth;
								newheight = waterheight * perc;
							}

							Bitmap watermarkScaled = Bitmap
									.createScaledBitmap(watermark,
											(int) newwidth, (int) newheight,
											true);
							canvas.drawBitmap(watermarkScaled,
									croppedBitmap.getWidth()
											- watermarkScaled.getWidth(),
									croppedBitmap.getHeight()
											- watermarkScaled.getHeight(), null);

						}

						ImageView image = (ImageView) findViewById(R.id.placeholder);
						image.setImageBitmap(bmOverlay);

						FileOutputStream out = null;

						try {
							// the photo folder, which a camera app that only gave back a small copy
							// has not made
							new File(filename).getParentFile().mkdirs();
							// Overwrites the shot with the cropped, watermarked image, which is
							// the file uploaded later; PNG is lossless, so the quality 90 is
							// ignored.
							out = new FileOutputStream(filename);
							bmOverlay.compress(Bitmap.CompressFormat.PNG, 90,
									out);

						} catch (Exception e) {
							e.printStackTrace();
						}

					} catch (Exception e) {
					}

				}
				// The share button is coloured from the LO layout settings and then shown.
				findViewById(R.id.share).setBackgroundColor(
						LO.seperatorBackgroundColor);
				((TextView) findViewById(R.id.share)).setTextColor(LO.separatorTextColor);
				findViewById(R.id.share).setVisibility(View.VISIBLE);

				break;
			default:
				// Other request codes are handed to FBActivity.
				super.onActivityResult(requestCode, resultCode, data);
				break;
			}
		}
	}

	/**
	 * Decodes the file at path with the result bounded to about 350000 pixels while keeping its
	 * aspect ratio; returns null on IOException.
	 */
	private Bitmap getBitmap(String path) {
		Uri uri = Uri.fromFile(new File(path));
		Bitmap bit = null;

		try {
			InputStream in = getContentResolver().openInputStream(uri);

			BitmapFactory.Options o = new BitmapFactory.Options();
			// A bounds-only pass reads the size without allocating pixels; the stream is reopened
			// below because this pass consumed it.
			o.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(in, null, o);
			in.close();

			int scale = 1;
			int resololimit = 350000;

			// Finds the smallest scale whose area divided by scale squared fits the limit: a
			// 3264x2448 photo (7990272 pixels) stops at 5, giving 319610.
			while (o.outWidth * o.outHeight * (1.0 / Math.pow(scale, 2.0)) > resololimit) {
				scale++;
			}

			in = getContentResolver().openInputStream(uri);

			if (scale > 1) {
				// Stepping back one keeps the decode at or above the limit, so the final resize
				// shrinks it; in the example inSampleSize 4 decodes 816x612.
				scale--;
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				Bitmap b = BitmapFactory.decodeStream(in, null, o2);

				int height = b.getHeight();
				int width = b.getWidth();

				double ratioWH = (double) width / height;
				// newh solves width times height equal to the limit at the same width-to-height
				// ratio: 816/612 is about 1.333, newh = sqrt(262500), about 512.3, and neww = 683,
				// giving 683x512.
				double newh = Math.sqrt(resololimit / ratioWH);
				double perc = (newh / height);
				int neww = (int) (perc * width);

				bit = Bitmap.createScaledBitmap(b, neww, (int) newh, true);
				b.recycle();
				b = null;
				System.gc();

			} else {
				// The image is already within the limit, so it is decoded at full size.
				bit = BitmapFactory.decodeStream(in);
			}

			in.close();
			return bit;

		} catch (IOException e) {
			bit = null;
		}
		return bit;
	}

	/**
	 * Posts the photo as a multipart form behind a progress dialog, then opens the share dialog
	 * with the URL the server returns.
	 */
	private class HttpMultipartPost extends AsyncTask<Void, Integer, String> {
		ProgressDialog pd;
		long totalSize;

		@Override
		protected void onPreExecute() {

			pd = new ProgressDialog(App.act);
			pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setMessage(getString(R.string.uploading));
			// Not cancellable, so the dialog stays until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();

		}

		@Override
		protected String doInBackground(Void... params) {
			String fbid = null;
			try {
				// The Graph "me" request gives the logged-in user's id; if it fails, fbid stays
				// null.
				JSONObject json = new JSONObject(facebook.request("me"));
				fbid = json.getString("id");
			} catch (Exception e) {
				e.printStackTrace();
			}

			String data = null;
			HttpClient httpClient = new DefaultHttpClient();
			HttpContext localContext = new BasicHttpContext();

			HttpPost httpPost = new HttpPost(
					"http://uploads.example/PostPicture/api.php");
			try {

				ProgressMultipartEntity multipartContent = new ProgressMultipartEntity(
						new ProgressMultipartEntity.ProgressListener() {
							@Override
							public void transferred(long num) {
								// Progress as a percentage of totalSize, e.g. 250000 of 1000000
								// bytes gives 25.
								publishProgress((int) ((num / (float) totalSize) * 100));
							}
						});

				multipartContent.addPart("photo.jpg", new FileBody(new File(
						filename)));
				// Read after only the photo part is added, so percentages are measured against the
				// photo part.
				totalSize = multipartContent.getContentLength();

				multipartContent.addPart("appid", new StringBody(App.id));
				multipartContent.addPart("fbid", new StringBody(fbid));
				multipartContent.addPart("deviceid", new StringBody(
						User.getDeviceId()));

				httpPost.setEntity(multipartContent);
				HttpResponse response = httpClient.execute(httpPost,
						localContext);
				// The whole response body is taken as the image URL; any failure leaves data null.
				data = EntityUtils.toString(response.getEntity());
			} catch (Exception e) {
				System.out.println(e);
			}
			return data;
		}

		@Override
		protected void onProgressUpdate(Integer... progress) {
			pd.setProgress((progress[0]));
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result keeps any URL from an earlier upload in this activity, and that URL is
			// then shared.
			if (result != null) {
				imageurl = result;
			}
			pd.dismiss();

			if (imageurl != null) {

				FB.shareDialog(facebook, imageurl, new StatusListener());
			}
		}

		private class StatusListener implements Facebook.DialogListener {
			@Override
			public void onComplete(Bundle values) {
				// The post id is logged and the local photo deleted only when the dialog
				// completes; on error or cancel the file stays.
				TCAnalytics.log(FBPicture.this,
						"/App/" + App.id + "/takepicture/"
								+ values.getString("post_id"), "5");
				new File(filename).delete();
			}

			@Override
			public void onFacebookError(FacebookError e) {
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onCancel() {
			}
		}

	}

}
