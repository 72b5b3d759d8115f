/*
 * Gallery subclass with a cover-flow look, built for ImageView children. When static
 * transformations are enabled, each child gets a camera transform and a darkening filter, both
 * scaled by its distance from the gallery centre. onSizeChanged caches that centre in
 * mCoveflowCenter for getChildStaticTransformation to read. getChildDrawingOrder puts the middle
 * children on top. A fling moves one item through simulated d-pad key presses, and moveNext steps
 * forward by invoking Gallery's own method reflectively. Touch interception hands vertical drags
 * to an optional vertically scrolling parent.
 */
package com.valnorix.hd.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

import java.lang.reflect.Method;

/**
 * 广告区域滑动View
 */
public class BannerFlowView extends Gallery {

	public static final int MIN_CYCLE_NUMS = 5;

	private Camera mCamera;

	/**
	 * Scale for the offset value: a child whose centre is one full child width from the gallery
	 * centre gets 20.
	 */
	private int mMaxRotationAngle = 20;

	/**
	 * Base camera z offset; each unit of offset adds 2, so z runs from -300 at centre to -260 at
	 * offset 20.
	 */
	private int mMaxZoom = -300;

	private int mCoveflowCenter;

	private OnKeyListener mOnKeyListener;

	private int lastX; // 上次的X坐标

	private int lastY; // 上次的Y坐标

	private ViewParent mVerticalInterceptView; // 竖向滑动的父容器

	public BannerFlowView(Context context) {
		super(context);
		this.initGallery();
	}

	public BannerFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.initGallery();
	}

	public BannerFlowView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.initGallery();
	}

	/**
	 * 设置竖向滑动的父容器，方便触摸事件处理
	 * 
	 * @param verticalView
	 */
	public void setVerticalInterceptView(ViewParent verticalView) {
		this.mVerticalInterceptView = verticalView;
	}

	@SuppressLint("NewApi")
	private void initGallery() {
		this.mCamera = new Camera();
		// Without this, Gallery would not call getChildStaticTransformation for each child.
		this.setStaticTransformationsEnabled(true);
	}

	// Return the center of this CoverFlow view
	private int getCenterOfCoverflow() {
		return (this.getWidth() - this.getPaddingLeft() - this
				.getPaddingRight()) / 2 + this.getPaddingLeft();
	}

	// Return the center of any view.
	private static int getCenterOfView(View view) {
		return view.getLeft() + view.getWidth() / 2;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {

		final int childCenter = getCenterOfView(child);
		final int childWidth = child.getWidth();

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);

		// Calculate the rotation angle according to the distance between the
		// "Coverflow's" center and the View's center, relative to the View's width.
		final float rotationAngle = (float) (mCoveflowCenter - childCenter)
				/ childWidth * mMaxRotationAngle;

		// The cast means every child must be an ImageView. Example: gallery centre 400, child
		// centre 300, width 200 → 100 / 200 × 20 = 10.
		this.transformImageBitmap((ImageView) child, t, rotationAngle);

		// Returning true makes Gallery apply t when drawing the child.
		return true;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Recomputed on every resize because the static transformation reads the cached centre.
		mCoveflowCenter = getCenterOfCoverflow();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Moves the image away from the viewer and darkens it according to its
	 * distance from the center.
	 * 
	 * @param child
	 *            the Imageview
	 * @param t
	 * @param rotationAngle
	 *            the Image rotation angle
	 */
	private void transformImageBitmap(ImageView child, Transformation t,
			float rotationAngle) {

		// save/restore keeps the single shared camera unchanged between children.
		mCamera.save();
		final Matrix imageMatrix = t.getMatrix();
		// The pivot uses layout-param sizes, so a negative MATCH_PARENT or WRAP_CONTENT value
		// would shift it.
		final int imageHeight = child.getLayoutParams().height;
		final int imageWidth = child.getLayoutParams().width;
		final float rotation = Math.abs(rotationAngle);

		// The offset value also lowers the image by 0.1 px per unit, e.g. offset 10 → 1 px down
		// and z = -280.
		mCamera.translate(0.0f, (float) (rotation * 0.1), mMaxZoom + 2 * rotation);

		// The farther from the center, the darker the image
		ColorMatrix cm = new ColorMatrix();
		// RGB channels are scaled by e, alpha is left as is; offset 10 gives e ≈ 0.90.
		float e = 1 - rotation / 100.8f;
		cm.set(new float[] { e, 0, 0, 0, 0, 0, e, 0, 0, 0, 0, 0, e, 0, 0, 0,
				0, 0, 1, 0 });
		child.setColorFilter(new ColorMatrixColorFilter(cm));
		mCamera.getMatrix(imageMatrix);
		// Translating to the image centre before the camera matrix and back after makes the
		// transform act about that centre.
		imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
		imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
		mCamera.restore();
	}

	/**
	 * 调整子View的绘制顺序
	 */
	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// Maps draw step i to a child index. With 5 children the order is 0, 1, 4, 3, 2, so the
		// middle child is drawn last and lands on top.
		int selectedPos = getSelectedItemPosition();
		if (childCount <= 2)
			i = super.getChildDrawingOrder(childCount, i);
		else if (childCount == 3) {
			// With 3 children the order is reversed to 2, 1, 0 only while the selected position is
			// 0.
			if (selectedPos < childCount / 2)
				i = childCount - i - 1;
		} else if (childCount == 4) {
			// With 4 children the order is 0, 3, 2, 1 for selected positions below 2, and 0, 1, 3,
			// 2 otherwise.
			if (selectedPos < childCount / 2) {
				if (i >= 1)
					i = childCount - i;
			} else {
				if (i >= childCount / 2)
					i = childCount - i + 1;
			}
		} else {
			if (i >= childCount / 2) {
				i = childCount - i - 1 + childCount / 2;
			}
		}

		return i;
	}

	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {
		// A listener set through setOnKeyListener sees key events first; if it consumes one,
		// Gallery never receives it.
		return (mOnKeyListener != null && mOnKeyListener.onKey(this,
				event.getKeyCode(), event)) ? true : super
				.dispatchKeyEvent(event);
	}

	/**
	 * OnKeyListener for gallery
	 */
	@Override
	public void setOnKeyListener(OnKeyListener l) {
		mOnKeyListener = l;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		// A fling of any speed becomes a one-item step: positive x velocity moves left, anything
		// else moves right.
		if (velocityX > 0) {
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
		} else
			super.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);

		return false;
	}

	/** 通过反射调用Gallery内部的moveNext方法 */
	public void moveNext() {
		try {
			// Looks up every method named moveNext declared on Gallery and invokes it with no
			// arguments on this view; any failure is caught and only printed.
			Class<Gallery> c = (Class<Gallery>) Class
					.forName("android.widget.Gallery");
			Method[] flds = c.getDeclaredMethods();

			for (Method f : flds) {
				if ("moveNext".equals(f.getName())) {
					f.setAccessible(true);
					f.invoke(this);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		switch (ev.getAction()) {

		// On touch-down the vertical parent is told not to intercept, so the gallery receives the
		// start of the gesture.
		case MotionEvent.ACTION_DOWN:
			lastX = x;
			lastY = y;
			if (mVerticalInterceptView != null) {
				mVerticalInterceptView.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mVerticalInterceptView != null) {
				mVerticalInterceptView.requestDisallowInterceptTouchEvent(false);
			}
			break;
		case MotionEvent.ACTION_MOVE: {
			// Deltas are measured from the touch-down point, since lastX and lastY change only on
			// ACTION_DOWN.
			int deltaX = Math.abs(lastX - x);
			int deltaY = Math.abs(lastY - y);
			// Once vertical travel exceeds horizontal, the parent is allowed to intercept and can
			// take over the scroll.
			if (deltaY > deltaX && mVerticalInterceptView != null) {
				mVerticalInterceptView.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		case MotionEvent.ACTION_CANCEL:
			if (mVerticalInterceptView != null) {
				mVerticalInterceptView.requestDisallowInterceptTouchEvent(false);
			}
			break;
		}
		// The return value always comes from Gallery; this method only adjusts the parent's
		// interception.
		return super.onInterceptTouchEvent(ev);
	}

}
