/*
 * Copies the session into the WebView cookie store. setCookie writes four cookies for the page's
 * URL through put, which URL-encodes each value, and then flushes the store.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Hands the signed-in session to the web pages: the access token, user id, nickname and openid
 * become cookies of the page's host. A signed-out session writes them empty.
 */
public class CookieUtil {

	public static void setCookie(String url, Context context) {
		// A null or empty URL writes nothing.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		CookieManager cookieManager = CookieManager.getInstance();
		// Turns on cookie acceptance for all WebViews in the app before anything is written.
		cookieManager.setAcceptCookie(true);
		put(cookieManager, url, "access_token", ValnorixPrefences.getAccesstoken(context));
		put(cookieManager, url, "user_id", ValnorixPrefences.getUserID(context));
		put(cookieManager, url, "nickname", ValnorixPrefences.getNickName(context));
		put(cookieManager, url, "midian_openid", ValnorixApplication.getInstance().midian_openid);
		// Writes the cookies to storage now instead of at the store's next own save.
		cookieManager.flush();
	}

	private static void put(CookieManager cookieManager, String url, String name, String value) {
		try {
			// Encoding keeps ";", "=" and non-ASCII text from breaking the cookie: "a b;c" becomes
			// "a+b%3Bc". A null value gives an empty cookie.
			String encoded = value == null ? "" : URLEncoder.encode(value, "UTF-8");
			cookieManager.setCookie(url, name + "=" + encoded + "; path=/");
		} catch (UnsupportedEncodingException e) {
			// Java always supports UTF-8, so this cannot be reached in practice.
			throw new IllegalStateException(e);
		}
	}
}
