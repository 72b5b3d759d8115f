/*
 * Gives screens three Picasso Transformations (a cheap blur, a circular crop and rounded corners)
 * and a background bitmap load that reports through CallBack. Each transformation draws into a new
 * bitmap and recycles the one Picasso passed in, as Picasso's Transformation contract asks when a
 * different bitmap is returned. Its key() keeps results of different transformations apart in
 * Picasso's cache. The load path calls onPreLoad on the caller's thread and the other two
 * callbacks on a new worker thread, so a callback that touches views must switch to the main
 * thread itself.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

/**
 * Bitmap loading through Picasso, and the picture transformations the screens use.
 */
public class PicassoUtil {

	/**
	 * Exactly one of onSuccess and onError follows each onPreLoad, and neither of those two runs
	 * on the main thread.
	 */
	public interface CallBack {
		void onSuccess(Bitmap bitmap);

		void onError();

		void onPreLoad();
	}

	/**
	 * Calls onPreLoad, then loads the picture on a worker thread and reports there: onSuccess with
	 * the bitmap, or onError.
	 */
	public static void loadingBitmap(final String url, final CallBack callBack, Context context) {
		// The worker thread keeps only the application context, not the one passed in.
		final Context appContext = context.getApplicationContext();
		callBack.onPreLoad();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					// Picasso's get() loads synchronously and refuses to run on the main thread,
					// hence the new thread. Any exception, including one from a missing or bad
					// url, ends as a null bitmap and so as onError.
					bitmap = Picasso.with(appContext).load(url).get();
				} catch (Exception e) {
					Debug.trace("PicassoUtil", "load failed : " + e.getMessage());
				}
				if (bitmap != null) {
					callBack.onSuccess(bitmap);
				} else {
					callBack.onError();
				}
			}
		}).start();
	}

	public static Transformation getBlurTransformation(Context context) {
		return new BlurTransformation();
	}

	public static Transformation getCircleTransformation(Context context) {
		return new CircleTransformation();
	}

	/** Rounded corners of the given radius, in dip when isDip is set, in pixels otherwise. */
	public static Transformation getRoundTransformation(boolean isDip, int radius, Context context) {
		// The conversion happens once here, so the transformation and its cache key always carry
		// pixels.
		return new RoundTransformation(isDip ? DisplayUtil.dipToPixels(context, radius) : radius);
	}

	/** Scales the picture down by 8 and box-blurs it twice over; the view scales it back up. */
	private static class BlurTransformation implements Transformation {
		private static final int SCALE = 8;
		private static final int RADIUS = 2;

		@Override
		public Bitmap transform(Bitmap source) {
			// An 800x600 picture becomes 100x75. The max(1, …) keeps a picture under 8 pixels on a
			// side from giving a zero size, which createScaledBitmap would reject.
			int w = Math.max(1, source.getWidth() / SCALE);
			int h = Math.max(1, source.getHeight() / SCALE);
			Bitmap small = Bitmap.createScaledBitmap(source, w, h, true);
			int[] pixels = new int[w * h];
			int[] turned = new int[w * h];
			small.getPixels(pixels, 0, w, 0, 0, w, h);
			// Each call blurs rows and transposes, so the pair blurs in both directions and lands
			// back in w-by-h order in pixels. Running two passes turns the flat box into a softer
			// falloff.
			for (int pass = 0; pass < 2; pass++) {
				blurRowsTurned(pixels, turned, w, h);
				blurRowsTurned(turned, pixels, h, w);
			}
			Bitmap result = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
			// createScaledBitmap can hand back source itself, so small is recycled only when it is
			// a separate bitmap.
			if (small != source) {
				small.recycle();
			}
			source.recycle();
			return result;
		}

		/** Averages each pixel with its row neighbours and writes rows as columns of out. */
		private static void blurRowsTurned(int[] in, int[] out, int w, int h) {
			int count = 2 * RADIUS + 1;
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					int a = 0, r = 0, g = 0, b = 0;
					for (int k = -RADIUS; k <= RADIUS; k++) {
						// Neighbours past either end are clamped to the edge pixel, so with RADIUS
						// 2 the first pixel averages c0, c0, c0, c1, c2.
						int c = in[y * w + Math.min(w - 1, Math.max(0, x + k))];
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
					}
					// Integer division truncates each channel's average. Writing to x*h+y stores
					// the row as a column, so out is h pixels wide and w tall.
					out[x * h + y] = ((a / count) << 24) | ((r / count) << 16) | ((g / count) << 8) | (b / count);
				}
			}
		}

		@Override
		public String key() {
			return "blur";
		}
	}

	/** The centre square of the picture cut to a circle. */
	private static class CircleTransformation implements Transformation {
		@Override
		public Bitmap transform(Bitmap source) {
			// A 400x300 source gives a 300x300 square starting at x 50, y 0.
			int size = Math.min(source.getWidth(), source.getHeight());
			Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
					(source.getHeight() - size) / 2, size, size);
			Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			float radius = size / 2f;
			// The shader paints the square's pixels inside the circle, and the rest of the
			// ARGB_8888 result stays transparent.
			new Canvas(result).drawCircle(radius, radius, radius, paint);
			// createBitmap may return source itself when the square is the whole picture, so only
			// a separate copy is recycled here.
			if (squared != source) {
				squared.recycle();
			}
			source.recycle();
			return result;
		}

		@Override
		public String key() {
			return "circle";
		}
	}

	/**
	 * Rounded-corner copy of the whole picture, with the radius in pixels.
	 */
	private static class RoundTransformation implements Transformation {
		private final int radius;

		RoundTransformation(int radius) {
			this.radius = radius;
		}

		@Override
		public Bitmap transform(Bitmap source) {
			Bitmap result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
			new Canvas(result).drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius,
					radius, paint);
			source.recycle();
			return result;
		}

		@Override
		public String key() {
			// The radius is part of the key, so Picasso caches each radius separately.
			return "round" + radius;
		}
	}
}
