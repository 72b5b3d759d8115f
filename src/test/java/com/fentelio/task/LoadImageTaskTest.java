/*
 * Checks that LoadImageByFileTask shrinks an oversized photo, turns it upright and fits it to an
 * 800x600 surface, and that the renderer uploads the result on its next frame. A 2400x1200 JPEG
 * with a red left half and a blue right half is written to the cache directory and tagged as
 * turned 90 degrees. The task then runs while TestServer.await pumps the main looper until the
 * image has a current bitmap.
 */
package com.fentelio.task;

import static com.valnorix.hd.TestServer.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;

import com.fentelio.FenteLio;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadImageTaskTest {

	@Test
	public void anOverSizePhotoIsSampledTurnedUprightAndFittedToTheFrame() throws Exception {
		// 2400x1200, left half red, right half blue, taken with the camera turned (EXIF 90)
		Context context = RuntimeEnvironment.getApplication();
		Bitmap photo = Bitmap.createBitmap(2400, 1200, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photo);
		canvas.drawColor(Color.RED);
		Paint blue = new Paint();
		blue.setColor(Color.BLUE);
		canvas.drawRect(1200, 0, 2400, 1200, blue);
		File file = new File(context.getCacheDir(), "photo.jpg");
		try (OutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		ExifInterface exif = new ExifInterface(file.getAbsolutePath());
		// The orientation is written into the saved file after compressing, so the task has to
		// read it from the file's EXIF data to turn the picture.
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		FenteLio image = new FenteLio();
		// the GL thread's part: the surface is 800x600
		image.getRenderer().onSurfaceChanged(null, 800, 600);
		final boolean[] uploaded = new boolean[1];
		// Set before the task runs, so an upload made on the first frame is recorded.
		image.getRenderer().setOnSetImageBitmapListener(() -> uploaded[0] = true);
		new LoadImageByFileTask(image, context, file).execute();
		await(() -> image.getCurBitmap() != null);

		// decoded at 1/2 (1200x600), turned to 600x1200, fitted to the frame's height
		Bitmap shown = image.getCurBitmap();
		// Fitting 600x1200 into a 600-high frame scales by 600/1200 = 0.5, which gives 300x600.
		assertEquals(300, shown.getWidth());
		assertEquals(600, shown.getHeight());
		// turned clockwise: the photo's left, red half is now on top
		assertTrue(isMostly(Color.RED, shown.getPixel(150, 150)));
		assertTrue(isMostly(Color.BLUE, shown.getPixel(150, 450)));

		image.getRenderer().onDrawFrame(null);
		assertTrue(uploaded[0]);
	}

	/**
	 * Each channel may differ by up to 39, which leaves room for JPEG loss and for the blending
	 * the downscale does.
	 */
	private static boolean isMostly(int expected, int pixel) {
		return Math.abs(Color.red(expected) - Color.red(pixel)) < 40 && Math.abs(Color.green(expected) - Color.green(pixel)) < 40
				&& Math.abs(Color.blue(expected) - Color.blue(pixel)) < 40;
	}
}
