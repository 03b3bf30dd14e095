/*
 * Per-user helpers: a stored e-mail address, the device id and the language. getUserEmail calls
 * the callback at once when an address is stored, and otherwise only after OK in a prompt; Cancel
 * drops the call. The callback is run by reflection on act.
 */
package com.melvovio.app.utils;

import java.lang.reflect.Method;
import java.util.Locale;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.InputType;
import android.widget.EditText;

import com.actionbarsherlock.R;

public class User {

	/**
	 * Makes sure an e-mail address is stored (preferences "MelvoVio", key "email"), asking the user
	 * when there is none, then calls callback, a public no-argument method of act.
	 */
	public static void getUserEmail(final Activity act, final Method callback) {
		final SharedPreferences prefs = act.getSharedPreferences("MelvoVio", Context.MODE_PRIVATE);
		// Any non-empty stored value counts as present, and its format is not checked.
		if (prefs.getString("email", "").length() > 0) {
			call(act, callback);
			return;
		}
		final EditText et = new EditText(act);
		et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		et.setHint(R.string.lay_email);
		new AlertDialog.Builder(act).setTitle(R.string.youremail).setView(et)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// The trimmed text is saved even when it is empty, in which case the next
						// call prompts again.
						prefs.edit().putString("email", et.getText().toString().trim()).commit();
						call(act, callback);
					}
				}).setNegativeButton(android.R.string.cancel, null).show();
	}

	/**
	 * Any exception from invoke, including one thrown inside the callback, is printed and
	 * swallowed.
	 */
	private static void call(Activity act, Method callback) {
		try {
			callback.invoke(act);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String getDeviceId() {
		return Settings.Secure.getString(App.act.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getLanguage() {
		// A language code such as "en", taken from the default locale.
		return Locale.getDefault().getLanguage();
	}
}
