/*
 * Converts between the server's date text and Date: parse reads the server format, format writes
 * any pattern, and dateToString chains the two, so bad or null input ends as "".
 */
package com.valnorix.hd.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server sends them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtils {

	private static final String SERVER_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** The server date, or null when the text is not one. */
	public static Date parse(String text) {
		if (text == null) {
			return null;
		}
		try {
			// Each call makes its own formatter, because SimpleDateFormat must not be shared
			// across threads. It is lenient and reads only a leading match, so out-of-range fields
			// roll over and trailing text is ignored.
			return new SimpleDateFormat(SERVER_FORMAT, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date in the given pattern; "" for a null date. */
	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	/** A server date turned into the given pattern. */
	public static String dateToString(String text, String pattern) {
		return format(parse(text), pattern);
	}
}
