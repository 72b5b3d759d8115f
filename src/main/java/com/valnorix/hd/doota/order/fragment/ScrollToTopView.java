/*
 * Stacks its children vertically and scrolls itself by the first child's height to collapse or
 * reveal that header. Touch interception looks only at mostly-vertical moves. An upward move while
 * expanded collapses through scrollUp. A downward move while collapsed calls drop, but only when
 * the view given to setScrollView is at its own top. isTop holds the expanded state, and animated
 * scrolls run through a Scroller that computeScroll applies frame by frame.
 */
package com.valnorix.hd.doota.order.fragment;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Scroller;

public class ScrollToTopView extends ViewGroup {
	private View psv;
	/**
	 * The first child added becomes the header; scrollUp and drop read its height, so it must be
	 * set before they run.
	 */
	private View First = null;
	private Scroller mScroller = null;
	private int lastY = 0;
	private int lastX = 0;
	/**
	 * True while the header is fully shown.
	 */
	private boolean isTop = true;
	
	private headerStateListener listener;
	public interface headerStateListener
	{
		public void uped();
	}

	public ScrollToTopView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public ScrollToTopView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ScrollToTopView(Context context) {
		super(context);
		init();
	}

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (listener != null && msg.what == 1)
			{
				listener.uped();
			}
			super.handleMessage(msg);
		}
	};
	public void setScrollView(View v)
	{
		psv = v;
	}

	public void setListener(headerStateListener listener) {
		this.listener = listener;
	}

	void init() {
		mScroller = new Scroller(this.getContext());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int totalH = 0;
		for (int i = 0; i < getChildCount(); i ++) {
			View child = getChildAt(i);
			// The second child is measured to exactly this view's height so it fills the viewport
			// once the header scrolls away. A 200 header with height 1000 gives a total of 1200.
			if (i == 1) {
				measureChild(child, widthMeasureSpec, MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			} else {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
			totalH += child.getMeasuredHeight();
		}
		setMeasuredDimension(w, totalH);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Children are placed top to bottom at their measured sizes, starting at x 0.
		int top = 0;
		for (int i = 0; i < getChildCount(); i ++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			child.layout(0, top, width, top + height);
			top += height;
		}
	}

	public void addView(View v,int index,LayoutParams p)
	{
		// Records the first child whatever index it is inserted at.
		if(getChildCount()==0)
		{
			First=v;
		}
		
		super.addView(v,index, p);
	}

	public void computeScroll() {
		// Applies the scroller's current Y each frame and invalidates again until the animation
		// ends.
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			invalidate();
		}
	}

	/**
	 * Adds the tops of each ancestor from psv's parent up to this view, then subtracts the current
	 * scroll.
	 */
	private Rect getSensitiveRect() {
		int t = 0;
		View v = (View) psv.getParent();
		while (v != this) {
			t += v.getTop();
			v = (View) v.getParent();
		}
		t -= getScrollY();
		return new Rect(0, t, getWidth(), getHeight());
	}

	/**
	 * A ListView counts as at top when item 0 is visible with its top at the list's top padding;
	 * an empty ListView does not. Any other view counts as at top when its scrollY is 0.
	 */
	private boolean isTop(View v) {
		if (v instanceof ListView) {
			ListView mListView = (ListView) v;
			int pos = mListView.getFirstVisiblePosition();
			if (pos == 0 && mListView.getChildCount() != 0) {
				View firstChildView = mListView.getChildAt(0);
				Rect childRect = new Rect();
				firstChildView.getHitRect(childRect);
				return (childRect.top == mListView.getPaddingTop());
			}
		} else {
			return (v.getScrollY() == 0);
		}
		return false;
	}

	public boolean onInterceptTouchEvent(MotionEvent event) {
		int X =(int)event.getX() ;
		int Y=(int)event.getY();
		// Deltas are taken against the previous event; ACTION_DOWN only resets the last position
		// and never intercepts.
		int c_x=  X - lastX;
		int c_y=  Y - lastY;
		lastX = X;
		lastY = Y;
		if (event.getAction()== MotionEvent.ACTION_DOWN) 
		{
			return false;
		}
		// Only moves that are mostly vertical can intercept.
		if(Math.abs(c_x)<Math.abs(c_y))
		{
			boolean isUP=false;
			if(c_y<0) isUP=true;
			if(isUP)
			{
				if (isTop)
				{
					// a swipe starting on the header needs a larger move before collapsing
					int threshold = 0;
					if (isViewUnder(First, X, Y))
					{
						threshold = 20;
					}
					if (Math.abs(c_y) > threshold)
					{
						scrollUp();
						return true;
					}
				}
			}
			else
			{
				// Reveals the header only when it is collapsed and the content is already scrolled
				// to its own top.
				if (!isTop && isTop(psv))
				{
					drop();
					return true;
				}
			}
		}
		return false;
	}

	public boolean isViewUnder(View view, int x, int y) {
		return view != null &&
				x >= view.getLeft() &&
				x < view.getRight() &&
				y >= view.getTop() &&
				y < view.getBottom();
	}

	public void scrollUp() {
		scrollUp(true);
	}

	public void scrollUp(boolean animation) {
		if (isTop) {
			isTop = false;
			// The distance is the header's current height, read when the call is made.
			int needScrollHeight = (int) First.getHeight();
			if (animation)
			{
				mScroller.startScroll(0, 0, 0, needScrollHeight, 500);
				invalidate();
			}
			else
			{
				scrollTo(0, needScrollHeight);
			}
		}
	}

	public void drop() {
		if (!isTop) {
			int needScrollHeight = First.getHeight();
			// Animates from the header height back to 0 over 500 ms; isTop flips immediately
			// rather than when the animation ends.
			mScroller.startScroll(0, needScrollHeight, 0, -needScrollHeight, 500);
			invalidate();
			isTop = true;
		}
	}
}
