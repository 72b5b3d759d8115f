/*
 * A single static lookup that answers null for every argument, null included.
 */
package com.valnorix.hd.app.utils;

public class LocalApiUtil {

	/** No local response bodies ship with the app, so every api goes to the network. */
	public static String getLocalResponse(String api) {
		return null;
	}
}
