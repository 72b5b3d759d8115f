/*
 * Decodes an image off the UI thread at a size fitted to a frame and hands it to the owning image
 * object. The background step first waits briefly for the renderer to report a frame size, then
 * fixes the target width and height that every later sizing step reads. Loading runs a bounds-only
 * decode, picks a sample size, decodes for real, rotates by the subclass-reported angle and scales
 * to fit. Subclasses supply only the decoding source and the orientation.
 */
package com.fentelio.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.view.Display;
import android.view.WindowManager;

import com.fentelio.FenteLio;
import com.fentelio.MLSRenderer;

import java.io.IOException;

public abstract class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {

	private MLSRenderer mRenderer;
	private Bitmap mCurrentBitmap;
	private FenteLio mImage;
	protected Context mContext;
	
	private int mFrameWidth;
	private int mFrameHeight;
	
	public LoadImageTask(FenteLio image, Context context){
		mImage = image;
		mContext = context;
		// The renderer and current bitmap are captured here, on the thread that creates the task,
		// and serve as fallbacks when sizing the output.
		mRenderer = image.getRenderer();
		mCurrentBitmap = image.getCurBitmap();
	}
	
	@Override
	protected Bitmap doInBackground(Void... params) {
		// A frame width of 0 means the surface has no size yet. The wait ends on notify or after
		// 3000 ms, and an interrupt is only logged, so sizing still proceeds with whatever
		// fallback applies.
		if (mImage.getRenderer() != null
				&& mImage.getRenderer().getFrameWidth() == 0)
			try {
				synchronized (mImage.getRenderer().mSurfaceChangedWaiter) {
					mImage.getRenderer().mSurfaceChangedWaiter.wait(3000);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		mFrameWidth = getOutputWidth();
		mFrameHeight = getOutputHeight();
		return loadResizedImage();
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);
		// Runs on the UI thread; a null result from a failed decode is passed on unchanged.
		mImage.setImage(result);
	}
	
	protected abstract Bitmap decode(BitmapFactory.Options dcodeOpts);
	protected abstract int getImageOrientation() throws IOException;

	private Bitmap loadResizedImage() {

		Bitmap bitmap;
		BitmapFactory.Options backup, current;
		int scalor = 1;

		current = new BitmapFactory.Options();
		// A bounds-only decode fills outWidth and outHeight without allocating pixels.
		current.inJustDecodeBounds = true;
		decode(current);

		// Find the first sample size that fits the frame, then step back one
		while (checkSize(
				current.outWidth / scalor > mFrameWidth,
				current.outHeight / scalor > mFrameHeight))
			scalor++;
		// Stepping back keeps the sampled image larger than the frame in at least one dimension,
		// so the final scale step shrinks rather than enlarges. For example, a 4000x3000 image and
		// a 1080x1920 frame stop the loop at 4 (1000x750 fits), giving 3 (about 1333x1000). An
		// image that already fits ends at 0 and is clamped to 1.
		scalor--;
		if (scalor < 1)
			scalor = 1;

		backup = new BitmapFactory.Options();
		backup.inSampleSize = scalor;
		// RGB_565 stores two bytes per pixel with no alpha, half the memory of ARGB_8888.
		backup.inPreferredConfig = Bitmap.Config.RGB_565;
		backup.inPurgeable = true;
		backup.inTempStorage = new byte[32 * 1024];

		bitmap = decode(backup);
		
		if (bitmap == null){
			bitmap = null;
		} else{
			bitmap = rotateImage(bitmap);
			bitmap = scaleBitmap(bitmap);
		}

		return bitmap;
	}

	private boolean checkSize(boolean isWidthTooLarge, boolean isHeightTooLarge) {
		return isWidthTooLarge || isHeightTooLarge;
	}
	
	private int getOutputWidth() {
		int reval;
		// The order of preference is the renderer's frame size once known, then the current
		// bitmap's size, then the default display's size; getOutputHeight follows the same order.
		if (mRenderer != null && mRenderer.getFrameWidth() != 0)
			reval = mRenderer.getFrameWidth();
		else {
			if (mCurrentBitmap != null) {
				reval = mCurrentBitmap.getWidth();
			} else {
				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				reval = display.getWidth();
			}
		}
		return reval;

	}
	private int getOutputHeight() {
		int reval;
		if (mRenderer != null && mRenderer.getFrameHeight() != 0)
			reval = mRenderer.getFrameHeight();
		else {
			if (mCurrentBitmap != null) {
				reval = mCurrentBitmap.getHeight();
			} else {
				WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				Display display = wm.getDefaultDisplay();
				reval = display.getHeight();
			}
		}
		return reval;
	}
	
	private Bitmap rotateImage(Bitmap bitmap) {
		Bitmap result = bitmap;
		if (bitmap != null) {
			try {
				int degrees = getImageOrientation();
				if (degrees != 0) {
					Matrix m = new Matrix();
					m.postRotate(degrees);
					int width = bitmap.getWidth();
					int height = bitmap.getHeight();
					result = Bitmap.createBitmap(bitmap, 0, 0, width, height, m,
							true);
					// The source is recycled only when a rotated copy has replaced it. An
					// IOException while reading the orientation leaves the bitmap unrotated.
					bitmap.recycle();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else
			result = null;
		return result;
	}
	
	private Bitmap scaleBitmap(Bitmap bitmap) {
		int bitmapW = bitmap.getWidth();
		int bitmapH = bitmap.getHeight();
		
		int[] scaleSize = getScaleSize(bitmapW, bitmapH);
		
		Bitmap mUsedBitmap = Bitmap.createScaledBitmap(bitmap, scaleSize[0],
				scaleSize[1], true);
		System.gc();
		
		return mUsedBitmap;
	}
	
	private int[] getScaleSize(int bitmapW, int bitmapH) {
		float xScale = (float) bitmapW / mFrameWidth;
		float yScale = (float) bitmapH / mFrameHeight;
		float scaleSize;
		// A larger height ratio means height limits the fit, so height matches the frame and width
		// keeps the aspect ratio; otherwise width matches. For example, 1333x1000 in a 1080x1920
		// frame gives ratios 1.23 and 0.52, so the else branch yields 1080x810.
		if (xScale < yScale) {
			scaleSize = (float) mFrameHeight / bitmapH * bitmapW;
			bitmapW = Math.round(scaleSize);
			bitmapH = mFrameHeight;
		}
		else {
			scaleSize = (float) mFrameWidth / bitmapW * bitmapH;
			bitmapH = Math.round(scaleSize);
			bitmapW = mFrameWidth;
		}
		
		return new int[]{bitmapW, bitmapH};
	}
}
