/*
 * Holds a server-supplied web filter configuration in static state and answers WebView questions
 * from it. asyncUpdateFilterConfig fetches the config with an asynchronous GET and, on a non-empty
 * reply, replaces mFilterConfig, then wipes web data at once if the config asks for it. Until a
 * reply has been stored, the getters return defaults: an empty script, a fixed X-Requested-With
 * value, null headers, no filtering and no cache cleaning. cleanCache deletes app storage and
 * cookies on its own thread.
 */
package com.valnorix.hd.utils;

import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.valnorix.gson.Gson;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.model.FilterConfig;
import com.valnorix.hd.app.model.Header;
import com.valnorix.hd.net.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TaobaoUtil {
	private static String TAG = "TaobaoUtil";
	private static Gson mGson = new Gson();
	private static TaobaoUtil mTaobaoUtil;
	/**
	 * Null until the first non-empty reply to the config request, and each later reply replaces
	 * it.
	 */
	private static FilterConfig mFilterConfig;

	private final static String key_x_requested_with = "X-Requested-With";

	public static TaobaoUtil getInstance() {
		if (mTaobaoUtil == null)
			mTaobaoUtil = new TaobaoUtil();
		return mTaobaoUtil;
	}

	public static void asyncUpdateFilterConfig() {
		Debug.info(TAG, "updateFilterConfig");
		OnUpdateFlilterConfigListener mListener = new OnUpdateFlilterConfigListener() {

			@Override
			public void OnUpdate() {
				// Only clean_web_cache_now triggers this immediate wipe, while clean_web_cache is
				// read separately through needCleanWebCache.
				if (needCleanAppWebCache()) {
					Debug.trace("TaobaoUtil", " clean cache when enter app.");
					cleanCache();
				}
			}
		};

		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(httpParams, "server/wconf", "GET", new Request.RequestListener() {

			// Failures are ignored, so the previous config, or none, stays in effect.
			@Override
			public void onException(Request.RequestException e) {
			}

			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					mFilterConfig = mGson.fromJsonWithNoException(response, FilterConfig.class);
					Debug.info(TAG, response);
					if (mListener != null) {
						mListener.OnUpdate();
					}
				}
			}
		});
	}

	public static String getJs() {
		return mFilterConfig != null && mFilterConfig.data != null ? mFilterConfig.data.js : "";
	}

	public static String get_x_requested_with() {
		String x_requested_with = "";
		// The loop does not stop at the first match, so the last header keyed X-Requested-With
		// wins. With headers a and b both under that key, the result is b.
		if (mFilterConfig != null && mFilterConfig.data != null && mFilterConfig.data.headers != null) {
			for (Header h : mFilterConfig.data.headers) {
				if (key_x_requested_with.equals(h.key)) {
					x_requested_with = h.value;
				}
			}
		}
		// A missing config, no matching header or an empty value all fall back to the fixed
		// default.
		if (TextUtils.isEmpty(x_requested_with))
			x_requested_with = "com.android.browser";
		return x_requested_with;
	}

	public static List<Header> getHeaders() {
		return mFilterConfig != null && mFilterConfig.data != null && mFilterConfig.data.headers != null ? mFilterConfig.data.headers
				: null;
	}

	public static boolean needFilter(String url) {
		if (TextUtils.isEmpty(url))
			return false;

		if (mFilterConfig != null && mFilterConfig.data != null && mFilterConfig.data.scheme_list != null) {

			List<String> scheme_list = mFilterConfig.data.scheme_list;
			for (int i = 0; i < scheme_list.size(); i++) {
				if (scheme_list.get(i) != null) {
					if (url.startsWith(scheme_list.get(i))) {
						Debug.info(TAG, "filter url:" + url);
						return true;
					}
				}
			}
		}
		return false;
	}

	
	
	public static boolean needCleanWebCache(){
		return (mFilterConfig != null && mFilterConfig.data != null) ? mFilterConfig.data.clean_web_cache
				: false;
	}
	
	public static boolean needCleanAppWebCache(){
		return (mFilterConfig != null && mFilterConfig.data != null) ? mFilterConfig.data.clean_web_cache_now
				: false;
	}
	
	
	// Clears the app's web data (database dir, cache dir, webview databases and cookies) on a background thread.
	public static void cleanCache(){
		new Thread(new Runnable(){

			@Override
			public void run() {
				// getDir creates the directory when it is absent, so this path usually exists
				// before the delete.
				File file = ValnorixApplication.getInstance().getDir("database", 0);
				if (file != null && file.exists() && file.isDirectory()) {
					SDCardUtils.deleteFile(file, true);
					Debug.trace("TaobaoUtil", " delete file : " + file.getPath());
				}
				File cache = ValnorixApplication.getInstance().getCacheDir();
				if (cache != null && cache.exists()) {
					SDCardUtils.deleteFile(cache, true);
					Debug.trace("TaobaoUtil", " delete cache : " + cache.getPath());
				}
				// Only databases whose names start with "webview" are removed, and other app
				// databases are kept.
				String[] databaseNames = ValnorixApplication.getInstance().databaseList();
				for (String name : databaseNames) {
					if (!TextUtils.isEmpty(name) && name.startsWith("webview")) {
						ValnorixApplication.getInstance().deleteDatabase(name);
						Debug.trace("TaobaoUtil", " delete database : " + name);
					}
				}
				Debug.trace("TaobaoUtil", " clearCookie.....");
				// The cookie sync manager is created before CookieManager is used, as older
				// Android releases require.
				CookieSyncManager.createInstance(ValnorixApplication.getInstance());
				CookieManager.getInstance().removeAllCookie();
			}
			
		}).start();
	}

	/**
	 * Callback run after a new config has been stored; here it is used only inside
	 * asyncUpdateFilterConfig.
	 */
	public interface OnUpdateFlilterConfigListener {
		public void OnUpdate();

	}
}
