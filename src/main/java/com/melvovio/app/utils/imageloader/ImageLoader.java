package com.melvovio.app.utils.imageloader;

import android.widget.ImageView;

import com.melvovio.app.utils.images.FastImageLoader;

/**
 * Binds a URL to an ImageView through the shared image cache.
 */
public class ImageLoader {

	/** Callers pass null; nothing is reported. */
	public interface Callback {
	}

	private FastImageLoader fil = new FastImageLoader();

	/**
	 * cb is ignored, and no default image is set.
	 */
	public void bind(ImageView view, String url, Callback cb) {
		fil.DisplayImage(url, view);
	}
}
