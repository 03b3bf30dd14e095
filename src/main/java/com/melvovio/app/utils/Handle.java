/*
 * Integer codes for a load that succeeded (0) or failed (1).
 */
package com.melvovio.app.utils;

public class Handle {
	public static final int LOADINGOK = 0;
	public static final int LOADINGFAILED = 1;
}
