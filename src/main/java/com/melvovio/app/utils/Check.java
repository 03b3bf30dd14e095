package com.melvovio.app.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Check {

	public static boolean isConnectedToInternet() {
		NetworkInfo ni = ((ConnectivityManager) App.act.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// No active network gives null, which counts as not connected.
		return ni != null && ni.isConnected();
	}

	/** True for a whole number of digits, surrounding spaces allowed. */
	public static boolean isNumeric(String s) {
		// matches needs the whole string, so "", "-1" and "1.5" are false.
		return s != null && s.trim().matches("\\d+");
	}
}
