package com.melvovio.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.melvovio.app.utils.User;

import java.util.Locale;

/**
 * The application: applies the user's language to the resources, at start and after an update.
 */
public class TCApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		updatelanguage(this);
	}

	public static void updatelanguage(Context c) {
		Locale locale = new Locale(User.getLanguage());
		// The default locale is set too, so formatting done outside the resources follows the same
		// language.
		Locale.setDefault(locale);
		Configuration config = c.getResources().getConfiguration();
		config.locale = locale;
		c.getResources().updateConfiguration(config, c.getResources().getDisplayMetrics());
	}

}
