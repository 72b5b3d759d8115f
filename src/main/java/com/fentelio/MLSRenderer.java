/*
 * Draws one bitmap through a swappable filter on a GLSurfaceView's GL thread. Work from other
 * threads is posted with add2DrawQueue, or with the bitmap, delete and filter methods that wrap
 * it. onDrawFrame runs all of that work under the queue's lock before the filter draws the shape,
 * so texture and program changes happen where the GL context is current. onSurfaceChanged records
 * the frame size that image scaling and filter setup read, then wakes any thread waiting on
 * mSurfaceChangedWaiter.
 */
package com.fentelio;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import com.fentelio.filter.MLSFilter;
import com.fentelio.shape.MLSShape;
import com.fentelio.shape.ShapeCube;

import java.nio.Buffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MLSRenderer implements GLSurfaceView.Renderer {
	/**
	 * Notified after every surface size change, so another thread can wait on it until the
	 * viewport and frame size are set.
	 */
	public final Object mSurfaceChangedWaiter = new Object();

	private MLSFilter mCurFilter;
	private MLSShape mImageShape;
	/**
	 * Tasks from any thread, run in insertion order at the start of the next frame; guarded by its
	 * own monitor.
	 */
	private final Queue<Runnable> mDrawQueue;
	private Point mImageSize;

	private int mFrameWidth;
	private int mFrameHeight;

	private OnSetImageBitmapListener mSetImageBitmapListener;

	public MLSRenderer() {
		mDrawQueue = new LinkedList<>();
		mCurFilter = new MLSFilter();
		mImageShape = new ShapeCube();
	}

	public MLSRenderer(MLSFilter filter) {
		mCurFilter = filter;
		mDrawQueue = new LinkedList<>();
		mImageShape = new ShapeCube();
	}

	public void setOnSetImageBitmapListener(
			OnSetImageBitmapListener setImageBitmapListener) {
		this.mSetImageBitmapListener = setImageBitmapListener;
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
		GLES20.glDisable(GLES20.GL_DEPTH_TEST);
		mCurFilter.initFilter();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		this.mFrameWidth = width;
		this.mFrameHeight = height;
		GLES20.glViewport(0, 0, width, height);
		synchronized (mSurfaceChangedWaiter) {
			mSurfaceChangedWaiter.notifyAll();
		}
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// Tasks run before the filter draws, so a new texture or filter shows in this same frame.
		synchronized (mDrawQueue) {
			// Run all queued tasks.
			while (!mDrawQueue.isEmpty()) {
				mDrawQueue.poll().run();
			}
		}
		mCurFilter.onDraw(mImageShape);
	}

	public void setImageBitmap(final Bitmap bitmap) {
		setImageBitmap(bitmap, true);
	}

	/**
	 * A null bitmap is ignored; the texture upload, rescaling and listener callback all run later
	 * on the GL thread.
	 */
	public void setImageBitmap(final Bitmap bitmap, final boolean recycle) {
		if (bitmap == null) {
			return;
		}
		add2DrawQueue(new Runnable() {
			@Override
			public void run() {
				mImageSize = mImageShape.setTextureBitmap(bitmap, recycle);
				adjustImageScaling();
				if (mSetImageBitmapListener != null)
					mSetImageBitmapListener.afterSetImageBitmap();
			}
		});
	}

	public void deleteImage() {
		add2DrawQueue(new Runnable() {
			@Override
			public void run() {
				mImageShape.deleteImageTexture();
			}
		});
	}

	public void add2DrawQueue(final Runnable runnable) {
		synchronized (mDrawQueue) {
			mDrawQueue.add(runnable);
		}
	}

	/**
	 * Fits the image inside the frame while keeping its aspect ratio, then shrinks the vertex
	 * coordinates. Example: frame 1080x1920 and image 2000x1000 give ratios 0.54 and 1.92; the
	 * smaller one makes the image 1080x540. The width now matches, so ratioHeight = 540/1920 =
	 * 0.28125. mImageSize is overwritten with the scaled size, and the frame size must already be
	 * set by onSurfaceChanged.
	 */
	private void adjustImageScaling() {
		if (mImageSize != null) {
			float outputWidth = mFrameWidth;
			float outputHeight = mFrameHeight;

			float ratio1 = outputWidth / mImageSize.x;
			float ratio2 = outputHeight / mImageSize.y;

			float ratioMax = Math.min(ratio1, ratio2);

			mImageSize.x = Math.round(mImageSize.x * ratioMax);
			mImageSize.y = Math.round(mImageSize.y * ratioMax);

			float ratioWidth = 1.0f;
			float ratioHeight = 1.0f;

			if (mImageSize.x != outputWidth) {
				ratioWidth = mImageSize.x / outputWidth;
			} else if (mImageSize.y != outputHeight) {
				ratioHeight = mImageSize.y / outputHeight;
			}

			mImageShape.getVertexCoords();

			// Four x,y vertex pairs: even indices are x and are scaled by ratioWidth, odd indices
			// are y and are scaled by ratioHeight.
			float[] cube = {
					mImageShape.getVertexCoords()[0] * ratioWidth,
					mImageShape.getVertexCoords()[1] * ratioHeight,
					mImageShape.getVertexCoords()[2] * ratioWidth,
					mImageShape.getVertexCoords()[3] * ratioHeight,
					mImageShape.getVertexCoords()[4] * ratioWidth,
					mImageShape.getVertexCoords()[5] * ratioHeight,
					mImageShape.getVertexCoords()[6] * ratioWidth,
					mImageShape.getVertexCoords()[7] * ratioHeight, };

			((Buffer) mImageShape.getmVertexBuffer()).clear();
			((Buffer) mImageShape.getmVertexBuffer().put(cube)).position(0);
			((Buffer) mImageShape.getmTextureBuffer()).clear();
			((Buffer) mImageShape.getmTextureBuffer()).position(0);
		}

	}

	public interface OnSetImageBitmapListener {
		void afterSetImageBitmap();
	}

	public MLSFilter getCurFilter() {
		return mCurFilter;
	}

	/**
	 * On the GL thread the old filter is destroyed, then the new one is initialised, its program
	 * is bound and it is given the current frame size. onSurfaceCreated only initialises the
	 * filter present at that time.
	 */
	public void setNewFilter(final MLSFilter filter) {
		add2DrawQueue(new Runnable() {
			@Override
			public void run() {
				MLSFilter oldFilter = mCurFilter;
				mCurFilter = filter;
				if (oldFilter != null) {
					oldFilter.destroy();
				}
				mCurFilter.initFilter();
				GLES20.glUseProgram(mCurFilter.getGLProgramHandle());
				mCurFilter.onOutputSizeChanged(mFrameWidth, mFrameHeight);
			}
		});
	}
	public int getFrameWidth() {
		return mFrameWidth;
	}
	public void setFrameWidth(int mFrameWidth) {
		this.mFrameWidth = mFrameWidth;
	}
	public int getFrameHeight() {
		return mFrameHeight;
	}
	public void setFrameHeight(int mFrameHeight) {
		this.mFrameHeight = mFrameHeight;
	}


}
