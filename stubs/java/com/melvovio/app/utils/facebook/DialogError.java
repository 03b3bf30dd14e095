/*
 * Stand-in for DialogError of the app's copy of the Facebook Android SDK, which is not part of the
 * sources: a Facebook dialog that failed to load.
 */
package com.melvovio.app.utils.facebook;

public class DialogError extends Throwable {
}
