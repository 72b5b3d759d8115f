package com.melririo.android.widget;

import android.view.View;

/**
 * Callback that receives a view and its position; both indicators here leave it empty.
 */
public interface ViewSwitchListener {
	public void onSwitched(final View view, final int position);
}
