/*
 * Text helpers for urls, numbers, money and dates shown in the app. The url helpers build absolute
 * request urls from paths on HttpApiImpl's base and read parameters back out of urls. The money
 * helpers format amounts with two decimals and the yuan sign.
 */
package com.valnorix.hd.utils;

import android.content.Context;

import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.net.HttpApiImpl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class StringUtils {

	public static String getAbsoluteUrl(String relativeUrl) {
		// HttpApiImpl picks the base from the relative url itself.
		return HttpApiImpl.getBaseUrl(relativeUrl) + relativeUrl;
	}

	/** The absolute url of path with the params as a UTF-8 encoded query. */
	public static String appendUrl(String path, HashMap<String, String> params) {
		StringBuilder query = new StringBuilder();
		try {
			// HashMap order is unspecified, so the parameters can come out in any order.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (query.length() > 0) {
					query.append('&');
				}
				// A null value is sent as an empty one, so {a: null} gives "a=". URLEncoder turns
				// a space into '+', so "x y" becomes "x+y".
				String value = param.getValue() == null ? "" : param.getValue();
				query.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is always supported by Java, so this branch is unreachable in practice.
			throw new IllegalStateException(e);
		}
		// Empty params still yield a trailing '?'.
		return getAbsoluteUrl(path) + "?" + query;
	}

	public static String appendKey(String first, String second, String third) {
		return first + second + third;
	}

	public static String md5(String text) {
		return MD5.toMd5(text);
	}

	/** true for a non-empty string of digits only. */
	public static boolean isNumeric(String text) {
		if (isNullOrEmpty(text)) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			// Character.isDigit also accepts non-ASCII digits. A sign or a decimal point makes the
			// result false, as with "-1" or "1.5".
			if (!Character.isDigit(text.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/** true for null or text of whitespace only. */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}

	public static boolean isNotBlank(String text) {
		return !isBlank(text);
	}

	public static boolean isNullOrEmpty(String text) {
		return text == null || text.length() == 0;
	}

	/** The raw (still encoded) value of a query parameter of url, or null when absent. */
	public static String getUrlParamValue(String url, String name) {
		// Only the first '?' splits off the query.
		if (url == null || url.indexOf('?') < 0) {
			return null;
		}
		String query = url.substring(url.indexOf('?') + 1);
		if (query.indexOf('#') >= 0) {
			// A fragment after '#' belongs to no value.
			query = query.substring(0, query.indexOf('#'));
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			// Keys compare raw and case-sensitively, and the first match wins. A key with no '='
			// gives "", as with "p?a&b=2" and name a.
			if (key.equals(name)) {
				return eq < 0 ? "" : pair.substring(eq + 1);
			}
		}
		return null;
	}

	/** Turns the HTML entities the server escapes back into their characters. */
	public static String convertSpeicalString(String text) {
		if (text == null) {
			return null;
		}
		// "&amp;" is replaced last so an escaped entity stays literal: "&amp;lt;" becomes "&lt;",
		// not "<".
		return text.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&nbsp;", " ").replace("&amp;", "&");
	}

	/** A group (magazine) name must not be blank; a blank name is refused with a toast. */
	public static boolean checkGroupnameValid(String name, Context context) {
		if (isBlank(name)) {
			CustomToast.makeText(context, "杂志名称不能为空", 2000).show();
			return false;
		}
		return true;
	}

	/** Two decimals, e.g. 12.5 gives "12.50". */
	public static String formatMoney(double money) {
		// Locale.US keeps '.' as the decimal point whatever the device language.
		return String.format(Locale.US, "%.2f", money);
	}

	/** "¥" and the amount with two decimals; text that is not a number is kept as it is. */
	public static String formatMoneyUnit(String money) {
		try {
			// For example, " 3" gives "¥3.00". For null, trim throws, and the catch returns just
			// the sign.
			return "¥" + formatMoney(Double.parseDouble(money.trim()));
		} catch (RuntimeException e) {
			// This catches the NumberFormatException from text like "abc", which gives "¥abc", and
			// the NullPointerException from null.
			return "¥" + (money == null ? "" : money);
		}
	}

	public static String formatCNYsymbol(String money) {
		return "¥" + money;
	}

	/** true when the amount is blank or reads as 0. */
	public static boolean moneyIsZero(String money) {
		if (isBlank(money)) {
			return true;
		}
		try {
			// "0.00" and "-0" count as zero, and text that does not parse counts as not zero.
			return Double.parseDouble(money.trim()) == 0;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/** A time in milliseconds as "yyyy-MM-dd HH:mm". */
	public static String getDate(long millis) {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// device's default time zone applies.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(millis));
	}
}
