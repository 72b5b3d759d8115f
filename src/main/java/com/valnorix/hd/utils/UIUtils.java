/*
 * Main-thread access for code running on any thread: one shared Handler bound to the main looper,
 * plus the application context.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valnorix.hd.app.ValnorixApplication;

public class UIUtils {

	/**
	 * Bound to the main looper when the class loads, so it posts to the main thread from any
	 * thread.
	 */
	private static final Handler sHandler = new Handler(Looper.getMainLooper());

	public static Context getContext() {
		return ValnorixApplication.getInstance();
	}

	/** A handler on the main thread. */
	public static Handler getHandler() {
		return sHandler;
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		sHandler.postDelayed(runnable, delayMillis);
	}

	/** Runs at once when called on the main thread, otherwise posts to it. */
	public static void runInMainThread(Runnable runnable) {
		// On the main thread the runnable runs before this returns; elsewhere it runs later, in
		// queue order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sHandler.post(runnable);
		}
	}
}
