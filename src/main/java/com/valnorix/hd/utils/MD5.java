/*
 * Hashes UTF-8 text with MD5 into a lower-case hex string.
 */
package com.valnorix.hd.utils;

import java.security.MessageDigest;

public class MD5 {

	/** The MD5 of the UTF-8 text as 32 lower-case hex digits. */
	public static String toMd5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// The mask makes each signed byte 0–255 so %02x prints exactly two digits: byte -1
				// becomes "ff". Sixteen bytes give 32 characters.
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			// A null text throws inside the try and comes out as IllegalStateException.
			throw new IllegalStateException(e);
		}
	}
}
