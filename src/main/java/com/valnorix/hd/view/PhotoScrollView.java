/*
 * Vertical scroll container that stacks a header, a middle Scroll_Listener view and a footer
 * inside one vertical LinearLayout. It forwards every scroll change to the registered
 * Scroll_Listener objects and reports top, near-bottom and scroll direction to a
 * ScrollMomentListener. dispatchTouchEvent watches drags before normal ScrollView handling: a
 * permitted downward drag shifts the inner layout's top margin, and releasing after a long enough
 * drag restores the margin and calls HeaderRefreshListener.onRefresh. The footer methods read
 * bottomView, which only setView assigns. A Scroller drives slow programmatic scrolls through
 * computeScroll.
 */
package com.valnorix.hd.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TableLayout;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;

import java.util.ArrayList;
import java.util.List;

public class PhotoScrollView extends ScrollView {

	public interface Scroll_Listener {
		public void onParentScrollChange(int dx, int dy, int previousDx,
				int previousDy);

		public void setScrollView(PhotoScrollView scroll);
	}

	public interface HeaderRefreshListener {
		public void onRefresh();
	}

	public interface ScrollMomentListener {
		public void toTheViewTop();

		public void toTheViewButtom();

		public void showToTapBar(boolean isUp);// 是否向上滑动
	}

	/**
	 * Notified in insertion order on each scroll change; setView appends the middle view here and
	 * duplicates are not filtered.
	 */
	private List<Scroll_Listener> mScroll_Listeners = new ArrayList<Scroll_Listener>();
	private View headView, bottomView;
	private Scroll_Listener middleView;
	private LinearLayout innerView;
	private ScrollMomentListener scrollMomentListener;

	/**
	 * Touch y from which the pull distance is measured; it is rebased on every move while pulling
	 * is not allowed.
	 */
	private float startY;
	private Scroller mScroller;
	private float lastY = 0;
	public int oldY = 0;
	private HeaderRefreshListener listener;
	/**
	 * Set once the pull offset reaches OFFSET_MAX and consumed on the following ACTION_UP.
	 */
	private boolean refreshFlag = false;

	/**
	 * Only a quarter of finger travel moves the content: a 400 px drag gives an offset of 100.
	 */
	private final float MOVE_FACTOR = 0.25F;// 下拉系数
	/**
	 * With MOVE_FACTOR 0.25 the finger must travel 400 px before a release triggers a refresh.
	 */
	private final int OFFSET_MAX = 100;
	private boolean canPullDown = false;

	public PhotoScrollView(Context context) {
		super(context);
		init();
	}

	public PhotoScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PhotoScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private boolean isMoved = false;
	/**
	 * Base top that scrollUpBy adds its offset to; onLayout recaptures it whenever the bounds
	 * change.
	 */
	private int mInitialMarginTop = 0;

	public void setListener(HeaderRefreshListener l) {
		listener = l;
	}

	public List<Scroll_Listener> getmScroll_Listeners() {
		return mScroll_Listeners;
	}

	public void setScrollMomentListener(ScrollMomentListener l) {
		scrollMomentListener = l;
	}

	public ScrollMomentListener getScrollMomentListener() {
		return scrollMomentListener;
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void requestLayout() {
		super.requestLayout();
	}

	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			mInitialMarginTop = innerView.getTop();
		}
		super.onLayout(changed, l, t, r, b);
	}

	/**
	 * Scroll position at the last direction report; the position must move more than 3 px from it
	 * before the next report.
	 */
	int oldposition = 0;

	/**
	 * Posts the footer change to the UI thread, so it may be called from any thread, but the
	 * context must be an Activity or the cast throws.
	 */
	public void showBottomView(boolean flag) {
		final int flag2 = flag ? View.VISIBLE : View.INVISIBLE;
		((Activity) getContext()).runOnUiThread(new Runnable() {

			@Override
			public void run() {
				View loadmore = bottomView.findViewById(R.id.text);
				loadmore.setVisibility(flag2);
				bottomView.findViewById(R.id.nomore_tv).setVisibility(
						View.INVISIBLE);
			}
		});
	}

	/**
	 * Touches the footer views directly, so the caller must already be on the UI thread.
	 */
	public void showBottomViewInUIThread(boolean flag) {
		View loadmore = bottomView.findViewById(R.id.text);
		loadmore.setVisibility(flag ? View.VISIBLE : View.INVISIBLE);
		View nomoreText = bottomView.findViewById(R.id.nomore_tv);
		nomoreText.setVisibility(View.INVISIBLE);
	}

	public void showNoMoreView() {
		bottomView.findViewById(R.id.nomore_tv).setVisibility(View.VISIBLE);
		bottomView.findViewById(R.id.text).setVisibility(View.INVISIBLE);
	}

	public View getHeadView() {

		return this.headView;
	}

	public Scroll_Listener getMiddleView() {
		return this.middleView;
	}

	@Override
	public void fling(int velocityY) {
		super.fling(velocityY);
	}

	@SuppressLint("NewApi")
	private void init() {
		// Built-in overscroll is turned off; the pull effect comes from shifting the inner
		// layout's margin instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mScroller = new Scroller(getContext());
		setVerticalFadingEdgeEnabled(false);
		// A ScrollView takes one direct child, so all content goes into this layout.
		innerView = new LinearLayout(getContext());
		innerView.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		innerView
				.setPadding(
						0,
						0,
						0,
						dip2px(20, getResources().getDisplayMetrics().density));
		addView(innerView, lp);
	}

	/**
	 * Rounds half up: 20 dp at density 2.0 gives 40.5, truncated to 40.
	 */
	private int dip2px(float dpValue, float scale) {
		return (int) (dpValue * scale + 0.5f);
	}

	public void setView(View headView, Scroll_Listener middleView,
			View bottomView) {
		// Earlier children are removed, but listeners added by earlier calls stay in
		// mScroll_Listeners.
		innerView.removeAllViews();
		this.headView = headView;
		this.bottomView = bottomView;
		this.middleView = middleView;
		// The same lp is reused, so a view without its own params inherits the previous view's
		// params.
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		if (this.headView != null) {
			if (headView.getLayoutParams() != null) {
				lp = headView.getLayoutParams();
			}
			innerView.addView(headView, lp);
		}

		if (middleView != null) {
			// The middle listener must also be a View, otherwise this cast throws
			// ClassCastException.
			View mv = (View) middleView;
			if (mv.getLayoutParams() != null) {
				lp = mv.getLayoutParams();
			}
			innerView.addView(mv, lp);
			middleView.setScrollView(this);
			addScrollListener(middleView);
		}
		if (this.bottomView != null) {
			if (bottomView.getLayoutParams() != null) {
				lp = bottomView.getLayoutParams();
			}
			innerView.addView(bottomView, lp);
		} else {
			// Without a supplied footer, the default load-more layout is inflated and used.
			LayoutInflater vi = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.bottomView = vi.inflate(R.layout.loadmorelayout, null);
			innerView.addView(this.bottomView, lp);

		}
	}

	private boolean isScrollToTheBottom(ScrollView scroll) {

		// True within half a screen of the content's end: content 3000, screenHeight 1600 and
		// height 1000 give true once scrollY reaches 1200.
		return (scroll.getScrollY() + scroll.getHeight() >= (scroll
				.getChildAt(0).getHeight() - AppConstants.screenHeight / 2));
	}

	/**
	 * 根据顶部View的高度来判断是否显示scroll bar
	 */
	@Override
	protected void onScrollChanged(int dx, int dy, int previousDx,
			int previousDy) {
		super.onScrollChanged(dx, dy, previousDx, previousDy);
		if (headView != null) {
			PhotoWallView wallView = null;
			for (Scroll_Listener listener : mScroll_Listeners) {
				if (listener instanceof PhotoWallView) {
					wallView = (PhotoWallView) listener;
					break;
				}
			}
			// The scroll bar stays hidden until the scroll passes the header plus the toolbar rect
			// bottom of the first PhotoWallView listener.
			int headerHeight = headView.getHeight();
			if (wallView != null) {
				PhotoWallView.ToolBar toolBar = wallView.getToolBar();
				headerHeight += (toolBar != null ? (toolBar.rect != null ? (toolBar.rect.bottom)
						: 0)
						: 0);
			}
			if (getScrollY() < headerHeight) {
				setVerticalScrollBarEnabled(false);
			} else {
				setVerticalScrollBarEnabled(true);
			}
		}

		// ScrollView passes positions here, so dy is the new vertical scroll offset, not a delta.
		for (Scroll_Listener sl : mScroll_Listeners) {
			sl.onParentScrollChange(dx, dy, previousDx, previousDy);
		}
		if (scrollMomentListener != null) {
			// Fires on every scroll change while near the bottom, so the listener can be called
			// repeatedly.
			if (isScrollToTheBottom(this)) {
				scrollMomentListener.toTheViewButtom();
			}
			// Position 0 is the top. Otherwise, with oldposition 500 and dy 490, the 10 px move
			// upward reports true and stores 490; moving down by more than 3 px reports false.
			if (dy == 0) {
				scrollMomentListener.toTheViewTop();
			} else if (scrollMomentListener != null && dy > 10
					&& oldposition - dy > 3) {
				scrollMomentListener.showToTapBar(true);
				oldposition = dy;
			} else if (dy - oldposition > 3) {
				scrollMomentListener.showToTapBar(false);
				oldposition = dy;
			}
		}
	}

	public void addScrollListener(Scroll_Listener l) {
		mScroll_Listeners.add(l);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Applies only when the content fits, so the ScrollView cannot scroll; an upward swipe of
		// at least 20 px from the down point still reports the bottom.
		if (getChildAt(0).getHeight() <= getHeight()) {
			float y = ev.getY();
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					lastY = y;
					break;
				case MotionEvent.ACTION_UP:
					lastY = 0;
					break;
				case MotionEvent.ACTION_MOVE:
					if (lastY - y >= 20) {
						if (isScrollToTheBottom(this) && scrollMomentListener != null) {
							scrollMomentListener.toTheViewButtom();
						}
					}
			}
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * ȫ重写dispatchTouchEvent
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean flag = false;
		// With no inner layout, events go straight to ScrollView.
		if (innerView == null) {
			flag = super.dispatchTouchEvent(ev);
		} else {
			int action = ev.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN: {
					// Stops any running slow scroll so the finger takes over.
					if (!mScroller.isFinished()) {
						mScroller.forceFinished(true);
					}

					canPullDown = isCanPullDown();

					startY = ev.getY();
					break;
				}
				case MotionEvent.ACTION_MOVE: {
					if (!mScroller.isFinished()) {
						mScroller.forceFinished(true);
					}

					// While pulling is not allowed, the start point follows the finger, so the
					// pull distance counts from where pulling becomes possible.
					if (!canPullDown) {
						startY = ev.getY();

						canPullDown = isCanPullDown();
						break;
					}

					float nowY = ev.getY();
					int deltaY = (int) (nowY - startY);

					// Only downward drags count as a pull.
					boolean shouldMove = (canPullDown && deltaY > 0);

					if (shouldMove && scrollEnabled()) {
						// Update inner view's marginTop.

						int offset = (int) (deltaY * MOVE_FACTOR);
						// The margin moves only while the drag stays within this view's top margin
						// divided by the factor: a margin of 50 allows drags up to 200 px.
						if (deltaY <= Math.abs(getScrollViewMarginTop() / MOVE_FACTOR)) {
							scrollUpBy(offset);
						}

						isMoved = true;

						if (offset >= OFFSET_MAX) {
							refreshFlag = true;
						}
					}

					break;
				}

				case MotionEvent.ACTION_UP: {
					if (isMoved) {
						// Restores the inner layout to its initial top.
						scrollUpBy(0);

						if (refreshFlag) {
							if (listener != null) {
								listener.onRefresh();
							}
							refreshFlag = false;
						}

						canPullDown = false;
						isMoved = false;
					}
					break;
				}
			}

			// Every event still reaches ScrollView, so normal scrolling and child touches keep
			// working.
			flag = super.dispatchTouchEvent(ev);
		}
		return flag;
	}

	public int getBottomViewHeight() {
		return bottomView.getHeight();
	}

	public void cleanUp() {
		cleanupLayoutState(innerView);
	}

	public View getBottomView() {
		return this.bottomView;
	}

	/**
	 * Ignored while a previous slow scroll runs; the absolute targets are turned into deltas from
	 * the current position.
	 */
	public void smoothScrollSlowlyTo(int delta_x, int delta_y, int duration) {
		if (mScroller.isFinished()) {
			int dx = delta_x - getScrollX();
			int dy = delta_y - getScrollY();
			smoothScrollSlowlyBy(dx, dy, duration);
		}
	}

	public void smoothScrollSlowlyBy(int dx, int dy, int duration) {
		mScroller.startScroll(getScrollX(), getScrollY(), dx, dy, duration);
		invalidate();
	}

	/**
	 * On each frame, moves to the Scroller's current position and schedules another frame until
	 * the animation ends.
	 */
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}

		super.computeScroll();
	}

	/**
	 * Reads this view's own top margin from four layout param types and returns 0 for any other
	 * type; it throws when the view has no layout params.
	 */
	public int getScrollViewMarginTop() {
		int topMargin = 0;
		ViewGroup.LayoutParams params = getLayoutParams();
		if (null != params) {
			if (params instanceof LinearLayout.LayoutParams) {
				LinearLayout.LayoutParams llLayoutParams = (LinearLayout.LayoutParams) params;
				topMargin = llLayoutParams.topMargin;
			} else if (params instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams rlLayoutParams = (RelativeLayout.LayoutParams) params;
				topMargin = rlLayoutParams.topMargin;
			} else if (params instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams frLayoutParams = (FrameLayout.LayoutParams) params;
				topMargin = frLayoutParams.topMargin;
			} else if (params instanceof TableLayout.LayoutParams) {
				TableLayout.LayoutParams taLayoutParams = (TableLayout.LayoutParams) params;
				topMargin = taLayoutParams.topMargin;
			}

			return topMargin;
		} else {
			throw new IllegalStateException("PhotoScrollView's layoutParams can not be null.");
		}
	}

	private void scrollUpBy(int offsetY) {
		// Relies on ScrollView, a FrameLayout, storing its child's params as
		// FrameLayout.LayoutParams.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) innerView.getLayoutParams();
		params.topMargin = mInitialMarginTop + offsetY;
		this.requestLayout();
	}

	/**
	 * True only when the inner content is taller than the viewport.
	 */
	private boolean scrollEnabled() {
		return innerView.getHeight() > getHeight() ? true : false;
	}

	private boolean isCanPullDown() {
		// Pulling is allowed at the top, or when the viewport's bottom has passed the inner
		// content's bottom.
		if (getScrollY() != 0) {
			if (innerView.getHeight() < getHeight() + getScrollY()) {
				return true;
			}

			return false;
		} else {
			return true;
		}
	}
}
