/*
 * Checks one sticker's whole touch cycle on a 400 by 400 view laid out by hand. A drag by its
 * middle moves it, and a drag of its edit button turns and scales it. saveToBitmap then paints
 * only the sticker, and a tap on the delete button marks it deleted. drag is shared with the
 * filters example.
 */
package com.fentelio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MLSStampViewTest {

	@Test
	public void aStickerMovesTurnsGrowsSavesAndIsDeletedByTouch() {
		MLSStampView stamp = new MLSStampView(RuntimeEnvironment.getApplication());
		stamp.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		stamp.layout(0, 0, 400, 400);
		stamp.setStampBitmap(solid(100, 50, Color.RED), false);
		stamp.setStampEditBitmap(solid(20, 20, Color.GREEN), solid(20, 20, Color.BLUE));
		stamp.initCenterTranslate(200, 200);

		// dragged by its middle 30 right and 10 down: centre (230,210), top right corner (280,185)
		drag(stamp, 200, 200, 230, 210);
		// its edit button dragged to twice the distance from the centre, a quarter turn clockwise
		drag(stamp, 280, 185, 280, 310);
		assertEquals(2f, stamp.getScaleValue(), 0.01f);

		Bitmap picture = solid(400, 400, Color.WHITE);
		stamp.saveToBitmap(picture);
		// now 100 wide and 200 high around (230,210); frame and buttons are left out
		assertEquals(Color.RED, picture.getPixel(230, 120));
		assertEquals(Color.RED, picture.getPixel(185, 300));
		assertEquals(Color.WHITE, picture.getPixel(170, 210));
		assertEquals(Color.WHITE, picture.getPixel(290, 210));

		// the delete button sits on the bottom left corner, turned to (180,110)
		assertFalse(stamp.isStampDelete());
		// The corner lies at (-50,25) from the centre; doubled to (-100,50) and turned a quarter
		// clockwise, it lands at (-50,-100), so (180,110). A drag of zero length is a tap there.
		drag(stamp, 180, 110, 180, 110);
		assertTrue(stamp.isStampDelete());
	}

	/** A finger's drag on the sticker view, from one point to another. */
	static void drag(MLSStampView stamp, int fromX, int fromY, int toX, int toY) {
		long down = SystemClock.uptimeMillis();
		// All three events share one down time and move in a single step, so the view sees the
		// whole drag as one gesture.
		stamp.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		stamp.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, toX, toY, 0));
		stamp.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	private static Bitmap solid(int width, int height, int color) {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}
}
