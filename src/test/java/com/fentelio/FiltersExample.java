/*
 * Runs under Robolectric with native graphics, so Bitmap, Canvas and compression do real work. It
 * drives the renderer in the order a GL thread would: surface created, then sized 800 by 600, then
 * frames. It waits for the load to produce a bitmap, then lays out a sticker view as activity
 * content before sending it touches. Its results are printed lines and the files saved under
 * target, not assertions.
 */
package com.fentelio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fentelio.filter.MLSAmaroFilter;
import com.fentelio.filter.MLSEarlybirdFilter;
import com.fentelio.task.LoadImageByFileTask;
import com.valnorix.hd.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's filters and stickers example: loads a picture it makes into a FenteLio, switches two
 * filters on its renderer, puts a sticker on it with MLSStampView, moves and turns it by touch and
 * saves the composed picture to target/filters-stamp.png. GL does not draw on this host: the
 * example plays the GL thread's calls to the renderer, which compiles and feeds each filter, but
 * the saved picture is the loaded one without the filter's colours.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FiltersExample {

	@Test
	public void filtersAndSticker() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Context context = activity;
		// mkdirs creates target if it is absent, so the stream can open.
		File photo = new File("target", "filters-photo.jpg");
		photo.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(photo)) {
			// sky and grass, twice the surface's size, so the task samples and fits it
			banded(1600, 1200, 0xFF87CEEB, 0xFF4CAF50, 800, 1200).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}

		FenteLio image = new FenteLio();
		MLSRenderer renderer = image.getRenderer();
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, 800, 600);
		new LoadImageByFileTask(image, context, photo).execute();
		// Waits until the task has set a current bitmap.
		TestServer.await(() -> image.getCurBitmap() != null);
		System.out.println("Loaded " + photo + " fitted to " + image.getCurBitmap().getWidth() + "x" + image.getCurBitmap().getHeight());
		renderer.setNewFilter(new MLSAmaroFilter(context));
		renderer.onDrawFrame(null);
		System.out.println("Filter " + renderer.getCurFilter().getClass().getSimpleName() + ", program " + renderer.getCurFilter().getGLProgramHandle());
		renderer.setNewFilter(new MLSEarlybirdFilter(context));
		renderer.onDrawFrame(null);
		System.out.println("Filter " + renderer.getCurFilter().getClass().getSimpleName() + ", program " + renderer.getCurFilter().getGLProgramHandle());

		// the sticker view over the picture, the size of the renderer's surface
		MLSStampView stamp = new MLSStampView(context);
		FrameLayout root = new FrameLayout(context);
		root.addView(stamp, new FrameLayout.LayoutParams(800, 600));
		activity.setContentView(root);
		// a pink label with a yellow band along its top, so its turn shows
		stamp.setStampBitmap(banded(240, 120, 0xFFFF5577, 0xFFFFEB3B, 0, 30), false);
		// With band top and bottom both 0 the band is empty, so these are solid green and red
		// squares.
		stamp.setStampEditBitmap(banded(24, 24, Color.GREEN, 0, 0, 0), banded(24, 24, Color.RED, 0, 0, 0));
		stamp.initCenterTranslate(400, 300);
		// Running the main looper lets the layout pass happen before the touches.
		shadowOf(Looper.getMainLooper()).idle();
		float before = stamp.getDegree();
		// dragged 60 right and 30 down by its middle, then its edit button (top right corner, now at
		// 580,270) turned 30 degrees clockwise around the centre
		MLSStampViewTest.drag(stamp, 400, 300, 460, 330);
		// From the centre (460,330) the button goes from (120,-60) to (134,8): the angle goes from
		// about -26.6 to 3.4 degrees, 30 in all, and both points lie about 134 px away, so the
		// size should hardly change.
		MLSStampViewTest.drag(stamp, 580, 270, 594, 338);
		System.out.println("Sticker turned " + (stamp.getDegree() - before) + " degrees, scale " + stamp.getScaleValue());

		// A mutable ARGB_8888 copy, so the sticker can be drawn onto it while the FenteLio's own
		// bitmap stays as it was.
		Bitmap composed = image.getCurBitmap().copy(Bitmap.Config.ARGB_8888, true);
		stamp.saveToBitmap(composed);
		File file = new File("target", "filters-stamp.png");
		try (OutputStream out = new FileOutputStream(file)) {
			composed.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Composed picture: " + file.getAbsolutePath());
	}

	/** A picture of one colour with a band of another across it. */
	private static Bitmap banded(int width, int height, int color, int band, int bandTop, int bandBottom) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		Paint paint = new Paint();
		paint.setColor(band);
		// Rows from bandTop to bandBottom take the band colour; equal values draw nothing.
		new Canvas(bitmap).drawRect(0, bandTop, width, bandBottom, paint);
		return bitmap;
	}
}
