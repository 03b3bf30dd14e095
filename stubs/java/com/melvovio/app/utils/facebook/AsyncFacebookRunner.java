/*
 * Stand-in for AsyncFacebookRunner of the app's copy of the Facebook Android SDK, which is not part
 * of the sources: runs a graph request of the local sign-in stand-in (Facebook) on its own thread.
 */
package com.melvovio.app.utils.facebook;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class AsyncFacebookRunner {

	private final Facebook fb;

	public AsyncFacebookRunner(Facebook fb) {
		this.fb = fb;
	}

	/** The answer reaches listener.onComplete on a background thread. */
	public void request(final String graphPath, final RequestListener listener) {
		// Errors never reach the listener's other callbacks, unlike in the SDK.
		new Thread() {
			public void run() {
				listener.onComplete(fb.request(graphPath), null);
			}
		}.start();
	}

	/** Answers of a request. */
	public interface RequestListener {

		void onComplete(String response, Object state);

		void onIOException(IOException e, Object state);

		void onFileNotFoundException(FileNotFoundException e, Object state);

		void onMalformedURLException(MalformedURLException e, Object state);

		void onFacebookError(FacebookError e, Object state);

	}

}
