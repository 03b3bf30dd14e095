package com.melvovio.app.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.widget.Toast;

import com.actionbarsherlock.R;

/** Hands a scan to the barcode scanner app; the result comes back with request code 0x0BA7C0DE, extra "SCAN_RESULT". */
public class IntentIntegrator {

	public static void initiateScan(Activity a) {
		try {
			// The request code lets onActivityResult pick out the scan. With no scanner app
			// installed, the call throws instead.
			a.startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), 0x0BA7C0DE);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(a, R.string.noscanner, Toast.LENGTH_LONG).show();
		}
	}
}
