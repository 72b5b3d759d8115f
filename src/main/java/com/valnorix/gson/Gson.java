/*
 * Wraps a com.google.gson.Gson instance and delegates every call to it. Both
 * fromJsonWithNoException overloads turn any RuntimeException from parsing into a null result, so
 * callers check for null instead of catching a parse exception.
 */
package com.valnorix.gson;

import java.io.Reader;

/**
 * The app's own Gson surface: Google's Gson does the work, with a parse that answers null
 * instead of throwing.
 */
public final class Gson {

	private final com.google.gson.Gson mGson;

	public Gson() {
		this(new com.google.gson.Gson());
	}

	/**
	 * This constructor is visible only inside this package, where GsonBuilder uses it to pass in a
	 * configured instance.
	 */
	Gson(com.google.gson.Gson gson) {
		mGson = gson;
	}

	/**
	 * @return the parsed object, or null when the text is null, empty or not JSON of that shape.
	 */
	public <T> T fromJsonWithNoException(String json, Class<T> classOfT) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return mGson.fromJson(json, classOfT);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * @return the parsed object, or null when the stream is not JSON of that shape.
	 */
	public <T> T fromJsonWithNoException(Reader json, Class<T> classOfT) {
		try {
			return mGson.fromJson(json, classOfT);
		} catch (RuntimeException e) {
			return null;
		}
	}

	public String toJson(Object src) {
		return mGson.toJson(src);
	}
}
