package com.melvovio.app.utils;

import java.util.HashMap;

/**
 * One row: column (or alias) name to its value as a string. SQL NULLs are left out.
 */
public class TCObject {

	public HashMap<String, String> vars = new HashMap<String, String>();

	public TCObject() {
	}

	public String get(String key) {
		return vars.get(key);
	}

	/**
	 * def covers both a missing column and a SQL NULL, since NULLs are left out.
	 */
	public String get(String key, String def) {
		String v = vars.get(key);
		return v == null ? def : v;
	}

	public boolean has(String key) {
		// A key mapped to null counts as absent.
		return vars.get(key) != null;
	}

}
