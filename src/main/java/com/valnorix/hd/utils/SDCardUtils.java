/*
 * Local file helpers for picture upload and storage: a fixed app folder, reading a photo scaled
 * down and turned upright, JPEG encoding, and recursive deletion. compressRotateBitmap reads the
 * file twice, once for its size and once for the pixels, then rotates by readRotation's degrees.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Environment;

import com.valnorix.hd.app.ValnorixApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class SDCardUtils {

	/** The app's own folder on external storage (its files folder without one), ending in "/". */
	public static final String SDCARD_DIR = appDir();

	/** Upload images are scaled down by powers of two until neither side is larger than this. */
	private static final int MAX_IMAGE_SIDE = 1280;

	/**
	 * This runs once as SDCARD_DIR is initialised, so ValnorixApplication.getInstance() must
	 * return a context by the time this class is first used. getExternalFilesDir gives null when
	 * external storage is unavailable, hence the fallback to the internal folder.
	 */
	private static String appDir() {
		Context context = ValnorixApplication.getInstance();
		File dir = context.getExternalFilesDir(null);
		if (dir == null) {
			dir = context.getFilesDir();
		}
		return dir.getAbsolutePath() + "/";
	}

	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Decodes the image at path scaled down for upload and turned upright by its EXIF orientation. */
	public static Bitmap compressRotateBitmap(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// The sample size grows in powers of two only: a 4000x3000 photo tries 4000, then 2000,
		// then 1000, so sampleSize ends at 4. An unreadable file leaves the bounds at -1, the loop
		// does not run, and the later decode returns null.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		int degrees = readRotation(path);
		// Any orientation not listed in readRotation, the mirrored ones included, counts as 0 and
		// leaves the bitmap as decoded.
		if (bitmap == null || degrees == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		// createBitmap may hand back the same bitmap, so only a separate original is recycled.
		if (rotated != bitmap) {
			bitmap.recycle();
		}
		return rotated;
	}

	private static int readRotation(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			// A file without readable EXIF data is treated as upright.
			return 0;
		}
	}

	/** The bitmap as JPEG bytes. */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 80 out of 100.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		return out.toByteArray();
	}

	/** Deletes everything inside a folder; deleteSelf also deletes the file or folder itself. */
	public static void deleteFile(File file, boolean deleteSelf) {
		// listFiles gives null for a plain file or an unreadable folder, so a file goes straight
		// to the delete step.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children are always removed along with themselves, whatever deleteSelf says for
				// the top.
				deleteFile(child, true);
			}
		}
		if (deleteSelf) {
			file.delete();
		}
	}
}
