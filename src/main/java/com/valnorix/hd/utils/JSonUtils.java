/*
 * Gives typed reads of json-simple values. Each getter takes the value under the key, accepts the
 * types that fit, and otherwise returns a fixed default ("", 0, false or null). getJSONObject
 * parses text into an object.
 */
package com.valnorix.hd.utils;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * Reads values out of json-simple objects. A null object reads as if the key were absent.
 */
public class JSonUtils {

	/** The value as text, or "" when the object or the key is absent. */
	public static String getString(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		// A number 12 reads as "12", and a key mapped to JSON null reads as "".
		return value == null ? "" : value.toString();
	}

	/** A number, or a string holding a whole number; 0 otherwise. */
	public static int getInt(JSONObject obj, String key) {
		return getIntDefault(obj, key, 0);
	}

	public static int getIntDefault(JSONObject obj, String key, int defaultValue) {
		Object value = obj == null ? null : obj.get(key);
		if (value instanceof Number) {
			// intValue truncates and wraps, so 3.9 reads as 3.
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				// Spaces are trimmed, so " 42 " reads as 42. "4.2" or "abc" fails to parse and the
				// default is returned instead.
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
			}
		}
		return defaultValue;
	}

	public static long getLong(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		if (value instanceof Number) {
			// Numbers and whole-number strings are read the way getIntDefault reads them, but as
			// long with 0 as the default.
			return ((Number) value).longValue();
		}
		if (value instanceof String) {
			try {
				return Long.parseLong(((String) value).trim());
			} catch (NumberFormatException e) {
			}
		}
		return 0;
	}

	/** true for a JSON true, a non-zero number, or the text "true" / "1". */
	public static boolean getBoolean(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			// intValue truncates first, so 0.5 counts as false.
			return ((Number) value).intValue() != 0;
		}
		// The text check ignores case for "true" only, so "TRUE" is true while "yes" is false.
		return value != null && ("true".equalsIgnoreCase(value.toString()) || "1".equals(value.toString()));
	}

	/** The nested object, or null when absent or not an object. */
	public static JSONObject getJSonObject(JSONObject obj, String key) {
		// Differs from getJSONObject below only in letter case; this one reads a key, while that
		// one parses text.
		Object value = obj == null ? null : obj.get(key);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	/** The nested array, or null when absent or not an array. */
	public static JSONArray getJSonArray(JSONObject obj, String key) {
		Object value = obj == null ? null : obj.get(key);
		return value instanceof JSONArray ? (JSONArray) value : null;
	}

	/** Parses text holding a JSON object; null for null, bad JSON or another JSON type. */
	public static JSONObject getJSONObject(String json) {
		if (json == null) {
			return null;
		}
		Object value = JSONValue.parse(json);
		return value instanceof JSONObject ? (JSONObject) value : null;
	}
}
