/*
 * Counts started activities in startedCount. Going from 0 to 1 opens a LocalLog record, and
 * dropping back to 0 closes it. When the app moves from one of its activities to another, the next
 * one starts before the previous one stops, so the session never ends in between.
 */
package com.valnorix.hd.app;

import android.app.Activity;

import com.valnorix.hd.app.statics.LocalLog;

/**
 * Follows which of the app's activities is in front (BaseActivity reports onStart/onStop); the app
 * coming to the front begins a usage log session (LocalLog), going to the back ends it.
 */
public class AppStateListener {

	/** Where the app was opened from; "other" marks an outside link. */
	public static String FROM = "";

	/** The last started activity, null while none is started. */
	public static Activity currentActivity;

	private static int startedCount;

	public static void onStart(Activity activity) {
		if (startedCount == 0) {
			LocalLog.beginNewRecord();
		}
		startedCount++;
		currentActivity = activity;
	}

	public static void onStop() {
		startedCount--;
		// Clamped at 0 so an unmatched onStop cannot push the count negative and make the next
		// onStart skip beginNewRecord.
		if (startedCount <= 0) {
			startedCount = 0;
			currentActivity = null;
			LocalLog.endRecord();
		}
	}

	/** Whether one of the app's activities is started. */
	public static boolean inApp() {
		return startedCount > 0;
	}

	/**
	 * Called after a registration succeeds. Nothing in the app says what this dialog shows, so it
	 * shows nothing.
	 */
	public static void showDialogForOnekeyRegister() {
	}
}
