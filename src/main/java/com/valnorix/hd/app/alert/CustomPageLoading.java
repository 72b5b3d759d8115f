/*
 * Creates a large-style progress bar in indeterminate mode, so it spins without tracking any
 * progress value.
 */
package com.valnorix.hd.app.alert;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Spinning loading indicator shown alone in a waiting dialog.
 */
public class CustomPageLoading extends ProgressBar {

	public CustomPageLoading(Context context) {
		super(context, null, android.R.attr.progressBarStyleLarge);
		setIndeterminate(true);
	}
}
