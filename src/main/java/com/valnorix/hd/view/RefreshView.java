/*
 * Wraps scrolling content in a frame that slides down under a finger to show a header. Layout and
 * touch handling both move every child by one shared offset, mOffset. Touch moves through three
 * states: idle; pulling, once a downward drag beats the slop while the content is at its top; and
 * refreshing, until close. A release past the header height starts a refresh, and anything shorter
 * animates back to zero.
 */
package com.valnorix.hd.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Pull-to-refresh container. Dragging down while its content is at the top pulls a header into
 * view; releasing past the header's height starts a refresh and calls Listener.onRefresh. close()
 * slides the header away again and calls Listener.onClose.
 */
public class RefreshView extends FrameLayout {

	public interface Listener {
		void onRefresh();

		void onClose();
	}

	private static final int STATE_IDLE = 0;
	private static final int STATE_PULLING = 1;
	private static final int STATE_REFRESHING = 2;

	private final LinearLayout mHeader;
	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final int mHeaderHeight;
	private final int mTouchSlop;

	private Listener mListener;
	private View mSlidablyView;
	private int mState = STATE_IDLE;
	/**
	 * How far the content is pushed down, in pixels; zero when the header is hidden.
	 */
	private int mOffset;
	private float mDownX;
	private float mDownY;
	private ValueAnimator mAnimator;

	public RefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 50 dp; at density 2 the header is 100 px and a pull can reach 200 px.
		mHeaderHeight = (int) (50 * getResources().getDisplayMetrics().density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHeader = new LinearLayout(context);
		mHeader.setOrientation(LinearLayout.HORIZONTAL);
		mHeader.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderProgress.setVisibility(View.GONE);
		mHeader.addView(mHeaderProgress);
		mHeaderText = new TextView(context);
		// A gap of a fifth of the header height, 10 dp, between spinner and text.
		mHeaderText.setPadding(mHeaderHeight / 5, 0, 0, 0);
		mHeader.addView(mHeaderText);
		mHeader.setVisibility(View.INVISIBLE);
		// Added in the constructor, before any children from XML, so it is the first child.
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.TOP));
	}

	public void setListener(Listener listener) {
		mListener = listener;
	}

	/**
	 * Names the view whose scroll position decides whether a downward drag pulls the header. Without
	 * one, the first content child is checked.
	 */
	public void setSlidablyView(View view) {
		mSlidablyView = view;
	}

	/**
	 * Shows the header as refreshing and calls onRefresh, as if the user had pulled.
	 */
	public void autoRefresh() {
		if (mState == STATE_REFRESHING) {
			return;
		}
		startRefresh();
	}

	/**
	 * Ends a refresh: the header slides away and onClose is called. Nothing happens when the header
	 * is not showing.
	 */
	public void close() {
		// A close after the header has settled is ignored, so onClose is not reported for it
		// again.
		if (mState == STATE_IDLE && mOffset == 0) {
			return;
		}
		mState = STATE_IDLE;
		mHeaderProgress.setVisibility(View.GONE);
		animateOffsetTo(0);
		if (mListener != null) {
			// onClose is called as the slide starts, not when it ends.
			mListener.onClose();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, every touch goes to the content.
		if (mState == STATE_REFRESHING) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - mDownY;
			float dx = Math.abs(ev.getX() - mDownX);
			if (dy > mTouchSlop && dy > dx && !canContentScrollUp()) {
				// The drag restarts here, so the header starts from zero rather than jumping by
				// the slop.
				mDownY = ev.getY();
				mState = STATE_PULLING;
				return true;
			}
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			// Nothing under the finger took the touch, so the pull is tracked here.
			return mState != STATE_REFRESHING;
		case MotionEvent.ACTION_MOVE:
			if (mState == STATE_REFRESHING) {
				return false;
			}
			if (mState != STATE_PULLING) {
				float dy = ev.getY() - mDownY;
				// Below the slop, or while the content can still scroll up, the touch is kept but
				// the header stays put.
				if (dy <= mTouchSlop || canContentScrollUp()) {
					return true;
				}
				mDownY = ev.getY();
				mState = STATE_PULLING;
			}
			// The header follows the finger at half speed, up to twice its own height.
			int offset = (int) ((ev.getY() - mDownY) / 2);
			// A finger 300 px down gives 150, and with a 100 px header that is already past the
			// release point; the cap is 200.
			setOffset(Math.max(0, Math.min(offset, mHeaderHeight * 2)));
			mHeaderText.setText(mOffset >= mHeaderHeight ? "松开刷新" : "下拉刷新");
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mState == STATE_PULLING) {
				// At 150 the refresh starts and the header settles at 100; at 60 it slides back to
				// 0.
				if (mOffset >= mHeaderHeight) {
					startRefresh();
				} else {
					mState = STATE_IDLE;
					animateOffsetTo(0);
				}
			}
			return true;
		default:
			return true;
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The frame lays every child at the top; the header is moved above the content and both
		// are pushed down by the current pull.
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.offsetTopAndBottom(child == mHeader ? mOffset - mHeaderHeight : mOffset);
		}
	}

	private void startRefresh() {
		mState = STATE_REFRESHING;
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderText.setText("正在刷新…");
		animateOffsetTo(mHeaderHeight);
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private boolean canContentScrollUp() {
		View target = mSlidablyView;
		if (target == null) {
			for (int i = 0; i < getChildCount() && target == null; i++) {
				if (getChildAt(i) != mHeader) {
					target = getChildAt(i);
				}
			}
		}
		// canScrollVertically(-1) is true when the view can still scroll toward its top.
		return target != null && target.canScrollVertically(-1);
	}

	private void animateOffsetTo(int target) {
		if (mAnimator != null) {
			// Cancelling the running slide keeps two animators from setting the offset against
			// each other.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(200);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.start();
	}

	private void setOffset(int offset) {
		// Moves children by the change rather than to a position, matching what onLayout applies.
		int delta = offset - mOffset;
		mOffset = offset;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).offsetTopAndBottom(delta);
		}
		mHeader.setVisibility(mOffset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}
}
