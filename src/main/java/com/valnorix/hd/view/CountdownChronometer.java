/*
 * Recomputes the time left from the wall clock on each tick, so late ticks never drift. start()
 * runs one tick at once, and each tick schedules the next until the time left reaches 0. setBase
 * and setCustomChronoFormat only change what the next update shows.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView counting down to a wall-clock time. The format takes positional arguments: %1$ days,
 * %2$ hours, %3$ minutes, %4$ seconds and %5$ tenths of a second of the time left.
 */
public class CountdownChronometer extends TextView {
	private String mFormat;
	private long mBase;
	private boolean mRunning;

	private final Runnable mTick = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (updateText() > 0) {
				// Tenths need ten ticks a second; otherwise once a second is enough.
				postDelayed(this, mFormat != null && mFormat.contains("%5$") ? 100 : 1000);
			} else {
				mRunning = false;
			}
		}
	};

	public CountdownChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCustomChronoFormat(String format) {
		mFormat = format;
	}

	/**
	 * @param base the time counted down to, in milliseconds of System.currentTimeMillis()
	 */
	public void setBase(long base) {
		mBase = base;
		updateText();
	}

	public void start() {
		// Dropping any pending tick first keeps repeated start() calls from running two chains.
		removeCallbacks(mTick);
		mRunning = true;
		mTick.run();
	}

	public void stop() {
		mRunning = false;
		removeCallbacks(mTick);
	}

	/**
	 * Shows the time left and returns it in milliseconds (0 once the base has passed).
	 */
	private long updateText() {
		// A base in the past shows all zeros.
		long left = Math.max(0, mBase - System.currentTimeMillis());
		if (TextUtils.isEmpty(mFormat)) {
			setText("");
			return left;
		}
		// For example, 90061500 ms left gives 1 day, 1 hour, 1 minute, 1 second and 5 tenths.
		long days = left / (24 * 60 * 60 * 1000L);
		long hours = left / (60 * 60 * 1000L) % 24;
		long minutes = left / (60 * 1000L) % 60;
		long seconds = left / 1000L % 60;
		long tenths = left / 100L % 10;
		// String.format ignores unused arguments, so a format may use any subset of the five. The
		// default locale applies.
		setText(String.format(mFormat, days, hours, minutes, seconds, tenths));
		return left;
	}
}
