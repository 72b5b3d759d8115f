/*
 * Sends log lines through android.util.Log. Every level except forcePrint checks DEBUG first, and
 * the single-argument info and error use the common tag.
 */
package com.valnorix.hd.utils;

import android.util.Log;

import com.valnorix.hd.BuildConfig;

/**
 * Log output of debug builds. forcePrint logs in every build.
 */
public class Debug {

	/**
	 * BuildConfig.DEBUG is a compile-time constant, so in a release build the guarded calls do
	 * nothing.
	 */
	public static final boolean DEBUG = BuildConfig.DEBUG;

	/** Selects the lab push hosts; off. */
	public static final boolean NEWLAB = false;

	/**
	 * Used by info(msg) and error(msg).
	 */
	private static final String TAG = "valnorix";

	public static void trace(String tag, String msg) {
		if (DEBUG) {
			// String.valueOf keeps a null message from reaching Log; it is logged as "null".
			Log.v(tag, String.valueOf(msg));
		}
	}

	public static void debug(String tag, String msg) {
		if (DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void info(String msg) {
		info(TAG, msg);
	}

	public static void info(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	public static void warn(String tag, String msg) {
		if (DEBUG) {
			Log.w(tag, String.valueOf(msg));
		}
	}

	public static void error(String msg) {
		error(TAG, msg);
	}

	public static void error(String tag, String msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void forcePrint(String tag, String msg) {
		// Logs at info level, with no DEBUG check.
		Log.i(tag, String.valueOf(msg));
	}
}
