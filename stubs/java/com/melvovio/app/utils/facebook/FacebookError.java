/*
 * Stand-in for FacebookError of the app's copy of the Facebook Android SDK, which is not part of
 * the sources: an error answer of Facebook.
 */
package com.melvovio.app.utils.facebook;

public class FacebookError extends RuntimeException {
}
