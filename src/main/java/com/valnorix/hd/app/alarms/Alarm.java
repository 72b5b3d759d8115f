/*
 * Plain data holder with public fields and no validation. getLabelOrDefault falls back to the
 * alarm_default_label string when label is null or empty.
 */
package com.valnorix.hd.app.alarms;

import android.content.Context;
import android.text.TextUtils;

import com.valnorix.hd.R;

/**
 * An alarm as AlarmReceiver reads it: the hour and minute it rings at, or an absolute time.
 */
public class Alarm {

	public int hour;
	public int minutes;
	/** The ring time in milliseconds; 0 when the alarm rings at hour:minutes today. */
	public long time;
	public String label;

	public String getLabelOrDefault(Context context) {
		return TextUtils.isEmpty(label) ? context.getString(R.string.alarm_default_label) : label;
	}
}
