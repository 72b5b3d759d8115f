/*
 * Loads an image from a file on disk for the shared background loading flow. Decoding reads the
 * file path with the options the base task supplies, and the rotation angle comes from the file's
 * EXIF orientation tag.
 */
package com.fentelio.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;

import com.fentelio.FenteLio;

import java.io.File;
import java.io.IOException;

public class LoadImageByFileTask extends LoadImageTask {
	
	private File mFile;

	public LoadImageByFileTask(FenteLio image, Context context, File file) {
		super(image, context);
		mFile = file;
	}

	@Override
	protected Bitmap decode(BitmapFactory.Options options) {
		return BitmapFactory.decodeFile(mFile.getAbsolutePath(), options);
	}

	@Override
	protected int getImageOrientation() throws IOException{
		int degrees = 0;
		ExifInterface exif = new ExifInterface(mFile.getAbsolutePath());
		int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
				ExifInterface.ORIENTATION_NORMAL);
		// Mirrored orientations and a missing tag match no case, so they leave degrees at 0 and
		// the image stays unrotated.
		switch (orientation) {

		case ExifInterface.ORIENTATION_ROTATE_90:
			degrees = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			degrees = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			degrees = 270;
			break;
		}
		return degrees;
	}

}
