/*
 * Stand-in for the app's copy of the Facebook Android SDK, which is not part of the sources. It is
 * a local sign-in service, not Facebook: authorize() signs in at once as a local stand-in user,
 * request("me") answers that user and other graph paths an empty data list, and dialogs complete
 * at once without posting anything.
 */
package com.melvovio.app.utils.facebook;

import java.util.Arrays;
import java.util.UUID;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class Facebook {

	private static final String TAG = "Facebook";

	/** The local stand-in user. */
	private static final String USER_ID = "100001";
	private static final String USER_NAME = "Local User";

	/** How long a sign-in lasts. */
	private static final long SESSION_MS = 60 * 60 * 1000L;

	private final String appId;
	private String accessToken;
	private long accessExpires;

	public Facebook(String appId) {
		this.appId = appId;
	}

	/** Signs in at once as the local user and calls the listener's onComplete. */
	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_MS;
		Log.i(TAG, "app " + appId + ": " + USER_NAME + " signed in, permissions " + Arrays.toString(permissions));
		Bundle values = new Bundle();
		values.putString("access_token", accessToken);
		listener.onComplete(values);
	}

	/** Sign-in ends inside authorize(), so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The graph answer as JSON: the user for "me", an empty data list for any other path. */
	public String request(String graphPath) {
		// Never fails, unlike the SDK's request, which can throw IOException.
		Log.i(TAG, "request " + graphPath);
		if (graphPath.equals("me"))
			return "{\"id\":\"" + USER_ID + "\",\"name\":\"" + USER_NAME + "\"}";
		return "{\"data\":[]}";
	}

	/** Completes the dialog at once, posting nothing: the values hold no post id. */
	public void dialog(Context context, String action, Bundle params, DialogListener listener) {
		Log.i(TAG, "dialog " + action + " " + params + " completed without posting");
		listener.onComplete(new Bundle());
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	/** Answers of sign-in and dialogs. */
	public interface DialogListener {

		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();

	}

}
