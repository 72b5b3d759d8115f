/*
 * Shows a full-width image dialog asking the user to review the app in a market, and decides when
 * to show it. checkReview counts calls; once ten have passed with no dialog showing, it compares
 * the stored review time with now. Zero never shows, a negative value waits one day past its
 * absolute value, and a positive one waits seven days. Dismissing turns a negative time into now
 * and a positive one into zero, and a like also writes zero. Taps are mapped back onto the
 * 720-pixel-wide artwork and matched against three button rectangles.
 */
package com.valnorix.hd.app.alert;

import android.app.Dialog;
import android.content.Context;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.utils.ChannelUtil;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.view.KeepScaleImageView;

/**
 * Dialog asking the user to review the app in a market.
 */
public class ReviewsDialog extends Dialog implements View.OnTouchListener {
	private final static String TAG = "ReviewsDialog";
	private static boolean showing = false;
	public static int mCount = 0;
	private static int mReviewLimit = 10;
	/**
	 * -1 means not yet read from preferences; after that the value is cached in this static field.
	 */
	private static long mReviewTime = -1;

	/**
	 * Size of the artwork in its own pixels; the three rectangles below are in this coordinate
	 * space.
	 */
	private final int mReviewWidth = 720;
	private final int mReviewHeight = 721;
	private final RectF like = new RectF(237, 374, 508, 440);
	private final RectF suggest = new RectF(237, 464, 508, 530);
	private final RectF skip = new RectF(237, 554, 508, 620);

	private KeepScaleImageView mKeepScaleImageView;

	public ReviewsDialog(Context context) {
		super(context, R.style.Theme_at_her);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.reviews_dialog_layout);
		this.setCanceledOnTouchOutside(false);

		mKeepScaleImageView = (KeepScaleImageView) findViewById(R.id.reviews_image);
		mKeepScaleImageView.setSize(mReviewWidth, mReviewHeight);
		mKeepScaleImageView.setOnTouchListener(this);
		// Clickable so the view keeps receiving the touch stream after onTouch returns false for
		// ACTION_DOWN, which lets ACTION_UP arrive.
		mKeepScaleImageView.setClickable(true);
		final Window window = getWindow();
		final WindowManager.LayoutParams param = window.getAttributes();
		param.gravity = Gravity.CENTER;
		param.width = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(param);
	}

	public static void checkReview(Context context) {
		mCount++;
		if (showing == false && mCount >= mReviewLimit) {
			if (mReviewTime == -1) {
				mReviewTime = ValnorixPrefences.getReviewTime(context);
			}

			Debug.info(TAG, "reviewTime:" + mReviewTime);
			if (mReviewTime != 0) {
				if (mReviewTime < 0) {
					// negative time: show again once 24 hours have passed
					if ((System.currentTimeMillis() - Math.abs(mReviewTime)) >= 1000 * 60 * 60 * 24) {
						new ReviewsDialog(context).show();
					}
				} else {
					// positive time: show again once 7 days have passed
					if ((System.currentTimeMillis() - mReviewTime) >= 1000 * 60 * 60 * 24 * 7) {
						new ReviewsDialog(context).show();
					}
				}
			}
		}
	}

	public static void resetCount() {
		mCount = 0;
	}

	@Override
	public void show() {
		if (ChannelUtil.existsMarket(getContext())) {
			super.show();
			StatisticsRequestV1.postEventStatistic("statistics/market_review", new String[]{"type"}, new String[]{"pop"});
			showing = true;
			// If no market exists the dialog is not shown and neither flag nor count is reset, so
			// each later checkReview call tries again.
			mCount = 0;
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
		showing = false;
		mCount = 0;
		if (mReviewTime != 0) {
			if (mReviewTime < 0) {
				// Example: a stored negative time, once its one-day wait has passed and the dialog
				// is dismissed, becomes the current time, so the next showing waits seven days;
				// dismissing that one writes 0.
				mReviewTime = System.currentTimeMillis();
				ValnorixPrefences.setReviewTime(getContext(), mReviewTime);
			} else {
				mReviewTime = 0;
				ValnorixPrefences.setReviewTime(getContext(), mReviewTime);
			}
			StatisticsRequestV1.postEventStatistic("statistics/market_review", new String[]{"type"}, new String[]{"no_review"});
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == R.id.reviews_image) {
			if (event.getAction() == MotionEvent.ACTION_UP) {
				// Example: a measured width of 1080 gives scale 1.5, so a touch at (540, 600) maps
				// to (360, 400), inside like.
				float scale = 1.0f * mKeepScaleImageView.getMeasuredWidth() / mReviewWidth;
				float x = event.getX() / scale;
				float y = event.getY() / scale;
				if (like.contains(x, y)) {
					Debug.info(TAG, "like");
					// Zeroing first means the dismiss() below skips its time update and the
					// no_review event.
					mReviewTime = 0;
					ValnorixPrefences.setReviewTime(getContext(), mReviewTime);
					StatisticsRequestV1.postEventStatistic("statistics/market_review", new String[]{"type"}, new String[]{"good"});
					ChannelUtil.openMarketForReviews(getContext());
					this.dismiss();
				} else if (suggest.contains(x, y)) {
					// touches on the suggest area are ignored
				} else if (skip.contains(x, y)) {
					Debug.info(TAG, "skip");
					this.dismiss();
				} else {
					Debug.info(TAG, "else");
				}
			}

		}
		// Returning false leaves the touch to the view's own handling.
		return false;
	}

}
