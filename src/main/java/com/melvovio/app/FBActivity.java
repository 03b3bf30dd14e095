/*
 * Loads a saved token and expiry from this activity's private preferences into a Facebook object
 * that is created once, and opens the sign-in dialog only when that session is not valid. A
 * completed sign-in writes the new token and expiry back before onAuthorize runs, so later calls
 * skip the dialog. An error, a Facebook error or a cancel does nothing, so onAuthorize is not
 * called then.
 */
package com.melvovio.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.actionbarsherlock.R;
import com.melvovio.app.utils.App;
import com.melvovio.app.utils.facebook.DialogError;
import com.melvovio.app.utils.facebook.Facebook;
import com.melvovio.app.utils.facebook.FacebookError;

/**
 * Base for screens that act on Facebook: authorize() signs in (reusing a stored token) and then
 * calls onAuthorize(); sign-in results come back through onActivityResult.
 */
public abstract class FBActivity extends TCActivity {

	protected Facebook facebook;

	private SharedPreferences prefs;

	public abstract void onAuthorize();

	protected void authorize() {
		// The object is kept for the activity's life, so authorizeCallback in onActivityResult
		// reaches the instance that started the sign-in.
		if (facebook == null)
			facebook = new Facebook(App.act.getString(R.string.fb_appid));

		prefs = getPreferences(MODE_PRIVATE);
		String access_token = prefs.getString("access_token", null);
		long expires = prefs.getLong("access_expires", 0);
		// A null token or a zero expiry means nothing was stored, so the setters are skipped.
		if (access_token != null)
			facebook.setAccessToken(access_token);
		if (expires != 0)
			facebook.setAccessExpires(expires);

		if (!facebook.isSessionValid()) {
			facebook.authorize(App.act, new String[]{"publish_stream"}, new Facebook.DialogListener() {
				public void onComplete(Bundle values) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("access_token", facebook.getAccessToken());
					editor.putLong("access_expires", facebook.getAccessExpires());
					editor.commit();
					onAuthorize();
				}

				public void onFacebookError(FacebookError error) {
				}

				public void onError(DialogError e) {
				}

				public void onCancel() {
				}
			});
		} else
			onAuthorize();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (facebook != null)
			facebook.authorizeCallback(requestCode, resultCode, data);
	}

}
