/*
 * Watches each gesture before the pager sees it. It records where the finger went down and, once
 * the move is clearly sideways, asks the given ancestor to stop intercepting until the finger
 * lifts. Nothing changes until setVerticalInterferenceView is called.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;

/**
 * ViewPager that keeps a vertically scrolling ancestor from taking over a horizontal swipe.
 */
public class CustomViewPager extends ViewPager {
	private final int mTouchSlop;
	private ViewParent mVerticalInterferenceView;
	private float mDownX;
	private float mDownY;

	public CustomViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * @param verticalInterferenceView the scrolling ancestor that must not intercept while the
	 *            finger moves sideways over the pager
	 */
	public void setVerticalInterferenceView(ViewParent verticalInterferenceView) {
		mVerticalInterferenceView = verticalInterferenceView;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mVerticalInterferenceView != null) {
			switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - mDownX);
				// Sideways means past the touch slop and wider than tall. With slop 16, dx 20 and
				// dy 5 qualifies, while dx 20 and dy 30 does not and leaves the ancestor free to
				// scroll.
				if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
					mVerticalInterferenceView.requestDisallowInterceptTouchEvent(true);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Released at the end of the gesture so the ancestor can intercept the next one.
				mVerticalInterferenceView.requestDisallowInterceptTouchEvent(false);
				break;
			default:
				break;
			}
		}
		// The pager still gets every event; this code only steers the ancestor.
		return super.dispatchTouchEvent(ev);
	}
}
