package com.melvovio.app.utils.images;

import android.widget.ImageView;

/**
 * Shows a default image at once, then the image from url when it arrives.
 */
public class ImageLoader {

	private FastImageLoader fil = new FastImageLoader();

	public void DisplayImage(String url, ImageView iv, int defaultRes) {
		// 0 or less keeps the view's current image until the download arrives.
		if (defaultRes > 0) iv.setImageResource(defaultRes);
		fil.DisplayImage(url, iv);
	}
}
