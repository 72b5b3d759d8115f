/*
 * Wraps one CustomViewPager, forces its height from its width, and drives auto-flipping with a
 * runnable that re-posts itself. onResume and onPause bracket the flipping, and mFlipping is the
 * shared switch that they and the runnable all read.
 */
package com.valnorix.hd.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewParent;
import android.widget.FrameLayout;

/**
 * Banner of swipeable pages whose height is a fixed share of its width, flipping to the next page
 * every few seconds while resumed.
 */
public class BannerAdView extends FrameLayout {
	private static final int FLIP_INTERVAL = 5000;

	private final CustomViewPager mPager;
	private float mPaperRatio;
	private boolean mFlipping;

	private final Runnable mFlip = new Runnable() {
		@Override
		public void run() {
			// A tick that is already running when onPause removes the callbacks stops here instead
			// of rescheduling.
			if (!mFlipping) {
				return;
			}
			if (mPager.getAdapter() != null && mPager.getAdapter().getCount() > 1) {
				// The last page wraps back to 0. With one page or none the move is skipped, but
				// the timer keeps running.
				mPager.setCurrentItem((mPager.getCurrentItem() + 1) % mPager.getAdapter().getCount());
			}
			postDelayed(this, FLIP_INTERVAL);
		}
	};

	public BannerAdView(Context context) {
		super(context);
		mPager = new CustomViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public BannerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPager = new CustomViewPager(context);
		addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * @param ratio height divided by width; 0.2f makes a banner a fifth as tall as it is wide
	 */
	public void setPaperRatio(float ratio) {
		mPaperRatio = ratio;
		requestLayout();
	}

	public void setVerticalInterferenceView(ViewParent verticalInterferenceView) {
		mPager.setVerticalInterferenceView(verticalInterferenceView);
	}

	public void onResume() {
		// The guard keeps a second onResume from starting a second chain of ticks.
		if (!mFlipping) {
			mFlipping = true;
			postDelayed(mFlip, FLIP_INTERVAL);
		}
	}

	public void onPause() {
		mFlipping = false;
		removeCallbacks(mFlip);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mPaperRatio > 0 && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
			// For example, width 1080 at ratio 0.2 gives exactly 216. A ratio of 0 or an
			// unspecified width leaves the parent's height spec as given.
			int height = (int) (MeasureSpec.getSize(widthMeasureSpec) * mPaperRatio);
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
