/*
 * Prepares a bundled font on external storage using background threads and keeps the loaded
 * Typeface in a shared static field. prepareTypeFace acts only while typeFace is null. On a new
 * thread it loads the font file if it already exists. Otherwise it deletes every .ttf in the
 * storage directory, copies the asset to a temporary file, and starts a FontConvert job that
 * writes to the font path and reports through the caller's Handler. That branch never calls
 * initTypeFace, so typeFace stays null until initTypeFace is called after conversion.
 */
package com.valnorix.hd.utils;

import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Handler;

import com.valnorix.hd.app.font.FontConvert;
import com.valnorix.hd.app.font.ftftottfJNI;
import com.valnorix.hd.app.ValnorixApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FontUtil {

	/**
	 * Stays null until initTypeFace succeeds, and prepareTypeFace treats null as meaning the font
	 * still needs preparing.
	 */
	public static Typeface typeFace;

	/**
	 * This single converter instance is handed to every FontConvert job.
	 */
	static ftftottfJNI ftf = new ftftottfJNI();

	public static final String TYPEFACE_NAME = "HYXiZYJF.ttf";

	public static final String BROADCAST_CHANGE_TYPEFACE = "broadcast_change_typeface";

	public static final String TEMP_NAME = "temp.ttf";

	public static final String TYPEFACE_PATH = "typeface_path";

	public static void deleteTempFile() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				File f = new File(SDCardUtils.SDCARD_DIR + TEMP_NAME);
				if (f.exists()) {
					f.delete();
				}
			}
		};
		new Thread(runnable).start();
	}

	private static void deleteAllTTF() {
		File file = new File(SDCardUtils.SDCARD_DIR);
		if (file.exists()) {
			File[] filelist = file.listFiles();
			if (filelist == null) {
				return;
			}
			for (int i = 0; i < filelist.length; i++) {
				File temp = filelist[i];
				if (temp.getName().endsWith(".ttf")) {
					temp.delete();
				}
			}
		}
	}

	/**
	 * Any failure, such as a missing or unreadable file, is swallowed and leaves typeFace
	 * unchanged.
	 */
	public static void initTypeFace() {
		try {
			typeFace = Typeface.createFromFile(SDCardUtils.SDCARD_DIR
					+ TYPEFACE_NAME);
		} catch (Exception e) {

		}
	}

	/*
	 * fontpath1 : 输入ttf
	 * fontpath2 : 输出ttf
	 */
	private static void convert(String fontpath1, String fontpath2,
			Handler handler) {
		FontConvert fontConvert = new FontConvert();
		fontConvert.setName(fontpath1, fontpath2);
		fontConvert.setConvertJNI(ftf);
		fontConvert.setHandler(handler);

		Thread thread = new Thread(fontConvert);
		thread.start();
		return;
	}

	private static boolean hasTypeFace() {
		File f = new File(SDCardUtils.SDCARD_DIR + TYPEFACE_NAME);
		return f.exists();
	}

	public static void prepareTypeFace(final Handler handler) {
		if (typeFace == null) {

			Runnable runnable = new Runnable() {

				@Override
				public void run() {
					if (!hasTypeFace()) {
						// This clears the old temp copy and any other .ttf files before a fresh
						// copy is written.
						deleteAllTTF();
						boolean flag = copyTypeFaceToSdCard();
						// Conversion starts only if the asset copy finished without an
						// IOException.
						if (flag) {
							convert(SDCardUtils.SDCARD_DIR + TEMP_NAME,
									SDCardUtils.SDCARD_DIR + TYPEFACE_NAME,
									handler);
						}
					} else {
						initTypeFace();
					}
				}
			};
			new Thread(runnable).start();

		}
	}

	private static boolean copyTypeFaceToSdCard() {
		boolean success = false;
		AssetManager mAssetManager = ValnorixApplication.getInstance()
				.getAssets();
		InputStream inStream = null;
		try {
			File f = new File(SDCardUtils.SDCARD_DIR + TEMP_NAME);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			inStream = mAssetManager.open(TYPEFACE_NAME);
			FileOutputStream outStream = new FileOutputStream(f);
			byte[] buffer = new byte[1444];
			int byteread = 0;
			// The loop copies in chunks until read returns -1 at the end of the asset.
			while ((byteread = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, byteread);
			}
			outStream.close();
			success = true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// This stays false if creating, opening, reading or writing the file threw an IOException.
		return success;
	}
}
