package com.melvovio.app.utils.images;

import java.util.UUID;

public class Utils {

	/** A unique id without quotes, used as a primary key. */
	public static String generateId() {
		// 36 characters, hex digits and hyphens only.
		return UUID.randomUUID().toString();
	}
}
