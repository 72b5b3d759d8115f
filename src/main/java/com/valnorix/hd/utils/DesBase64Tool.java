/*
 * Encrypts text with DES using a key made from KEY, then encodes the cipher bytes as one-line
 * Base64; no decrypting counterpart appears here.
 */
package com.valnorix.hd.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * The protocol's payload encoding: DES/ECB/PKCS5Padding, then Base64 (no line breaks).
 */
public class DesBase64Tool {

	private static final String KEY = "YOUR_DES_KEY";

	public static String desEncrypt(String text) {
		try {
			// DESKeySpec uses the first 8 bytes of the key's UTF-8 form.
			SecretKey key = SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
			Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, including null text, becomes an unchecked exception for the caller.
			throw new IllegalStateException(e);
		}
	}
}
