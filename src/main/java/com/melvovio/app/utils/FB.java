package com.melvovio.app.utils;

import android.os.Bundle;

import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;

/**
 * Facebook sharing: opens the feed dialog with a link on the screen in front (App.act).
 */
public class FB {

	/** Shares the link; the dialog's result is not needed. */
	public static void shareDialog(Facebook fb, String link) {
		// Every callback is empty, so the dialog opens and closes with nothing reported back.
		shareDialog(fb, link, new Facebook.DialogListener() {
			public void onComplete(Bundle values) {
			}

			public void onFacebookError(FacebookError e) {
			}

			public void onError(DialogError e) {
			}

			public void onCancel() {
			}
		});
	}

	/** Shares the link; l hears how the dialog ended (onComplete's values hold "post_id" when posted). */
	public static void shareDialog(Facebook fb, String link, Facebook.DialogListener l) {
		Bundle params = new Bundle();
		params.putString("link", link);
		// The dialog opens over App.act, so that must be the screen in front when this is called.
		fb.dialog(App.act, "feed", params, l);
	}

}
