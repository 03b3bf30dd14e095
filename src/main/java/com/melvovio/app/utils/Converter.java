package com.melvovio.app.utils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import android.text.format.DateUtils;

public class Converter {

	/** The MD5 hash as 32 lower-case hex digits. */
	public static String md5(String s) {
		try {
			// The sign flag 1 keeps the number positive, and %032x keeps leading zeros, so the
			// result is always 32 digits. Any failure gives "".
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
		} catch (Exception e) {
			return "";
		}
	}

	/** Decodes \\uXXXX escapes; null stays null. */
	public static String unicodeToString(String s) {
		if (s == null)
			return null;
		Matcher m = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find())
			m.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf((char) Integer.parseInt(m.group(1), 16))));
		m.appendTail(sb);
		return sb.toString();
	}

	/** Relative time, e.g. "5 minutes ago". */
	public static String dateToTimeAgo(Date d) {
		return DateUtils.getRelativeTimeSpanString(d.getTime(), System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
	}

	/** The same for a date string as Date.parse reads it (e.g. "Thu, 06 Dec 2012 10:00:00 +0000"); "" if unreadable. */
	public static String timeToTimeAgo(String s) {
		try {
			// new Date(String) throws on text it cannot read, which gives "".
			return dateToTimeAgo(new Date(s));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The day or day range of two stored dates ("yyyy-MM-dd[ HH:mm:ss]"), without the time:
	 * "4 May 2012", "4 May - 6 May 2012" or "30 Dec 2012 - 2 Jan 2013"; "" if unreadable.
	 */
	public static String datesToString(String from, String to) {
		try {
			SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// Only the first 10 characters count, so the time is ignored. A shorter string throws
			// and gives "".
			Date f = in.parse(from.substring(0, 10)), t = in.parse(to.substring(0, 10));
			// Input is parsed in US locale, while month names follow the device locale.
			SimpleDateFormat day = new SimpleDateFormat("d MMM yyyy");
			if (f.equals(t))
				return day.format(f);
			// Same year, as the first four characters: "2012-05-04" to "2012-05-06" gives "4 May -
			// 6 May 2012".
			if (from.substring(0, 4).equals(to.substring(0, 4)))
				return new SimpleDateFormat("d MMM").format(f) + " - " + day.format(t);
			return day.format(f) + " - " + day.format(t);
		} catch (Exception e) {
			return "";
		}
	}
}
