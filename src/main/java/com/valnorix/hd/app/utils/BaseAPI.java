/*
 * Sends the app's HTTP GET, POST, multipart upload and file download requests through the shared
 * AsyncHttpClient, adding fields such as imei, mac, qudaoid and, when present, access_token to
 * each request. The public entry points reload the stored token, fetch one through the oauth
 * endpoints when it is empty, build the request with createHttpRequest or createFileloadRequest,
 * and pass it to doRequest or doFileDownRequest. Those record each running Future under a
 * sequential id in mRequestQueue and, when an activity is given, in mActivityQueue, so destroying
 * that activity aborts its requests. Responses go through interceptResponse, which can set a block
 * flag that stops new requests, and are then delivered to a RequestListener on the main-thread
 * handler.
 */
package com.valnorix.hd.app.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;

import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpPost;
import com.koushikdutta.async.http.AsyncHttpRequest;
import com.koushikdutta.async.http.AsyncHttpResponse;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.body.FilePart;
import com.koushikdutta.async.http.body.MultipartFormDataBody;
import com.koushikdutta.async.http.body.UrlEncodedFormBody;
import com.valnorix.gson.Gson;
import com.valnorix.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.valnorix.hd.R;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.SDCardUtils;
import com.valnorix.hd.utils.StringUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class BaseAPI {
	protected final String TAG = "httpapi";

	/**
	 * Status used when no response arrived, and passed to onException when no access token could
	 * be obtained.
	 */
	public final int NETWORK_UNAVAILABLE = -1;
	/**
	 * Shared instance, created by the first getInstance call.
	 */
	public static BaseAPI mBaseAPI = null;

	/**
	 * Pretty printing only affects the debug logs of responses; the same instance also parses
	 * response bodies into the listener's type.
	 */
	private Gson mGson = new GsonBuilder().setPrettyPrinting().create();

	private JsonParser mJsonParser = new JsonParser();

	/**
	 * Running requests by id, so abort can cancel them; doRequest's callback removes its own entry
	 * when the response arrives.
	 */
	private Hashtable<Long, Future<?>> mRequestQueue = new Hashtable<Long, Future<?>>();

	/**
	 * Ids started on behalf of each activity, read and removed when that activity is destroyed so
	 * its pending requests are cancelled.
	 */
	private Hashtable<Activity, ArrayList<Long>> mActivityQueue = new Hashtable<Activity, ArrayList<Long>>();

	/**
	 * Reloaded from preferences at the start of each public request method, and set by
	 * getAccessToken when the oauth response carries a token.
	 */
	private String mAccessToken = "";

	/**
	 * Starts at Long.MIN_VALUE, so the first id handed out is Long.MIN_VALUE + 1.
	 */
	private long mRequestId = Long.MIN_VALUE;

	/**
	 * While true, doRequest and doFileDownRequest return without sending or calling the listener,
	 * and getAccessToken drops its waiting listeners.
	 */
	private boolean mBlockRequest = false;

	/**
	 * Kept after the first 60003 response so later ones show the same dialog again instead of
	 * building a new one.
	 */
	private Dialog mLoginDialog;

	/**
	 * Flattened component names in "package/class" form, compared with getTopActivity's result; a
	 * match stops the 60003 handling from blocking requests and showing the login dialog.
	 */
	private String[] mWhitelist;
	
	public static BaseAPI getInstance(){
		if (mBaseAPI == null){
			mBaseAPI = new BaseAPI();
		}
		return mBaseAPI;
	}

	/**
	 * The lifecycle callbacks are registered only on API level 14 and above, where
	 * registerActivityLifecycleCallbacks exists; below that, requests are not cancelled when their
	 * activity is destroyed.
	 */
	protected BaseAPI() {
		if (Build.VERSION.SDK_INT < 14) {
			// nothing
		} else {
			ValnorixApplication.getInstance().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

				@Override
				public void onActivityStopped(Activity activity) {
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

				}

				@Override
				public void onActivityResumed(Activity activity) {

				}

				@Override
				public void onActivityPaused(Activity activity) {

				}

				@Override
				public void onActivityDestroyed(Activity activity) {
					// The list is removed before aborting, so the destroyed activity is no longer
					// held in the table; ids of requests that already finished are not in
					// mRequestQueue and abort ignores them.
					if (mActivityQueue.containsKey(activity)) {
						Debug.debug(TAG, "onActivityDestroyed: cancel request");
						ArrayList<Long> ids = mActivityQueue.remove(activity);
						for (Long id : ids) {
							BaseAPI.this.abort(id);
						}
						Debug.debug(TAG, "onActivityDestroyed:end");
					}
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
				}
			});
		}
		
		mWhitelist = new String[]{"com.valnorix.hd/com.valnorix.hd.activity.WelcomeActivity",
							"com.valnorix/com.valnorix.app.activity.FirstSellActivity",
							"com.valnorix.hd/com.valnorix.hd.activity.LoginRegisterActivity",
							"com.valnorix.hd/com.valnorix.hd.activity.WebActivity"};
	}

	/**
	 * Builds a POST through createHttpRequest, copies its url-encoded fields into a multipart
	 * body, then adds the file under "attach[]". The token used is the mAccessToken field, and the
	 * passed params list gains the extra fields added by createHttpRequest.
	 */
	private AsyncHttpRequest createFileloadRequest(String relativeUrl, List<NameValuePair> params, String accessToken, final String path,

	final boolean image, final RequestListener<?> requestListener) {
		AsyncHttpRequest httpRequest;
		httpRequest = this.createHttpRequest(relativeUrl, params, mAccessToken, false);
		final File file = new File(path);
		// The cast relies on createHttpRequest with get false having set a UrlEncodedFormBody,
		// whose get() returns the field Multimap.
		Multimap fields = (Multimap) httpRequest.getBody().get();
		MultipartFormDataBody content = new MultipartFormDataBody();
		for (NameValuePair item : fields) {
			// Fields with a null or empty name or value are left out of the multipart body.
			if (item != null && !TextUtils.isEmpty(item.getName()) && !TextUtils.isEmpty(item.getValue())) {
				content.addStringPart(item.getName(), item.getValue());
			}
		}

		content.addPart(new FilePart("attach[]", file) {
			byte[] imageData;

			@Override
			public long length() {
				long l;
				if (image) {
					// images are compressed once and the bytes are cached for the upload stream
					if (imageData == null) {
						Bitmap bitmap = SDCardUtils.compressRotateBitmap(path);
						imageData = SDCardUtils.bitmapToBytes(bitmap);
						if (!bitmap.isRecycled()) {
							bitmap.recycle();
						}
					}
					l = imageData.length;
				} else {
					l = super.length();
				}
				return l;
			}

			@Override
			protected InputStream getInputStream() throws IOException {
				InputStream inputStream;
				// imageData is filled only by length(); if the stream is requested before length()
				// has run, the file on disk is read instead of the compressed bytes.
				if (image && imageData != null) {
					inputStream = new CountingInputStream(new ByteArrayInputStream(imageData), imageData.length, requestListener);
				} else {
					inputStream = new CountingInputStream(new FileInputStream(file), file.length(), requestListener);
				}
				return inputStream;

			}
		});
		httpRequest.setBody(content);
		return httpRequest;
	}

	/**
	 * Resolves the absolute URL and appends imei and mac when set, qudaoid always, and
	 * access_token only when non-empty. A non-null params list is changed in place, so a list
	 * reused across calls collects these fields again.
	 */
	private AsyncHttpRequest createHttpRequest(String relativeUrl, List<NameValuePair> params, String accessToken, boolean get) {
		AsyncHttpRequest httpRequest;
		StringBuffer sb = new StringBuffer();
		String url = StringUtils.getAbsoluteUrl(relativeUrl);
		if (params == null) {
			params = new ArrayList<NameValuePair>();
		}

		if (!TextUtils.isEmpty(ValnorixApplication.imei)) {
			params.add(new BasicNameValuePair("imei", String.valueOf(ValnorixApplication.imei)));
		}
		if (!TextUtils.isEmpty(ValnorixApplication.mac)) {
			params.add(new BasicNameValuePair("mac", String.valueOf(ValnorixApplication.mac)));
		}
			
		params.add(new BasicNameValuePair("qudaoid", String.valueOf(ValnorixApplication.CLIENT_CODE)));

		if (!TextUtils.isEmpty(accessToken)) {
			params.add(new BasicNameValuePair("access_token", accessToken));
		}

		// Debug builds forward this preference value as a parameter whenever it is non-empty.
		if (Debug.DEBUG && !TextUtils.isEmpty(ValnorixPrefences.getValue(ValnorixApplication.getInstance(), "__mls__force__split"))) {
			params.add(new BasicNameValuePair("__mls__force__split", ValnorixPrefences.getValue(ValnorixApplication.getInstance(),
					"__mls__force__split")));
		}

		// The log line always shows the encoded parameters as a query string, even for POST where
		// they travel in the form body.
		sb.append(get ? "GET" : "POST").append(":").append(url).append("?").append(URLEncodedUtils.format(params, "UTF-8"));

		Debug.debug(TAG, sb.toString());
		// GET carries the parameters in the query string; POST sends them as a url-encoded form
		// body.
		if (get) {
			String query = URLEncodedUtils.format(params, "UTF-8");
			httpRequest = new AsyncHttpGet(url + "?" + query);
		} else {
			httpRequest = new AsyncHttpPost(url);
			UrlEncodedFormBody content = new UrlEncodedFormBody(params);
			httpRequest.setBody(content);
		}

		httpRequest.setHeader("User-Agent", ValnorixApplication.getUserAgent());

		return httpRequest;
	}

	/**
	 * Uploads the file at path, compressing it first when image is true; if no token is stored it
	 * waits for getAccessToken and, on failure, reports NETWORK_UNAVAILABLE with null data and
	 * error.
	 */
	public void fileUpload(final Activity activity, final String relativeUrl, final List<NameValuePair> params, final RequestListener<?> requestListener,
			final String path, final boolean image) {
		AsyncHttpRequest httpRequest;
		mAccessToken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
		if (TextUtils.isEmpty(mAccessToken)) {
			this.getAccessToken(new AccessTokenListener() {
				@Override
				public void onGetAccessToken(String accessToken) {
					if (!TextUtils.isEmpty(accessToken)) {
						AsyncHttpRequest httpRequest;
						httpRequest = createFileloadRequest(relativeUrl, params, mAccessToken, path, image, requestListener);
						doRequest(activity, relativeUrl, httpRequest, requestListener);
					} else if (requestListener != null) {
						requestListener.onException(NETWORK_UNAVAILABLE, null, null);
					}
				}
			});
		} else {
			httpRequest = this.createFileloadRequest(relativeUrl, params, mAccessToken, path, image, requestListener);
			doRequest(activity, relativeUrl, httpRequest, requestListener);
		}
	}

	/**
	 * Downloads the response of a GET into the file at path; the listener gets that File on status
	 * 200. Token handling matches fileUpload.
	 */
	public void fileDown(final Activity activity, final String relativeUrl, final List<NameValuePair> params, final RequestListener<File> requestListener,
			final String path) {
		AsyncHttpRequest httpRequest;
		mAccessToken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
		if (TextUtils.isEmpty(mAccessToken)) {
			this.getAccessToken(new AccessTokenListener() {
				@Override
				public void onGetAccessToken(String accessToken) {
					if (!TextUtils.isEmpty(accessToken)) {
						AsyncHttpRequest httpRequest;
						httpRequest = createHttpRequest(relativeUrl, params, mAccessToken, true);
						doFileDownRequest(activity, httpRequest, requestListener, path);
					} else if (requestListener != null) {
						requestListener.onException(NETWORK_UNAVAILABLE, null, null);
					}
				}
			});
		} else {
			httpRequest = this.createHttpRequest(relativeUrl, params, mAccessToken, true);
			doFileDownRequest(activity, httpRequest, requestListener, path);
		}
	}

	/**
	 * Sends a GET whose parsed body goes to the listener; with no stored token it first waits for
	 * getAccessToken.
	 */
	public void get(final Activity activity, final String relativeUrl, final List<NameValuePair> params, final RequestListener<?> requestListener) {

		AsyncHttpRequest httpRequest;
		mAccessToken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
		if (TextUtils.isEmpty(mAccessToken)) {
			this.getAccessToken(new AccessTokenListener() {
				@Override
				public void onGetAccessToken(String accessToken) {
					if (!TextUtils.isEmpty(accessToken)) {
						AsyncHttpRequest httpGet;
						httpGet = createHttpRequest(relativeUrl, params, mAccessToken, true);
						doRequest(activity, relativeUrl, httpGet, requestListener);
					} else if (requestListener != null) {
						requestListener.onException(NETWORK_UNAVAILABLE, null, null);
					}
				}
			});
		} else {
			httpRequest = this.createHttpRequest(relativeUrl, params, mAccessToken, true);
			doRequest(activity, relativeUrl, httpRequest, requestListener);
		}

	}

	/**
	 * Sends a POST; the callback's accessToken equals mAccessToken on success, because
	 * getAccessToken sets the field before notifying.
	 */
	public void post(final Activity activity, final String relativeUrl, final List<NameValuePair> params, final RequestListener<?> requestListener) {

		mAccessToken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
		if (TextUtils.isEmpty(mAccessToken)) {
			this.getAccessToken(new AccessTokenListener() {
				@Override
				public void onGetAccessToken(String accessToken) {
					if (!TextUtils.isEmpty(accessToken)) {
						AsyncHttpRequest httpPost;
						httpPost = createHttpRequest(relativeUrl, params, accessToken, false);
						doRequest(activity, relativeUrl, httpPost, requestListener);
					} else if (requestListener != null) {
						requestListener.onException(NETWORK_UNAVAILABLE, null, null);
					}
				}
			});
		} else {
			AsyncHttpRequest httpPost;
			httpPost = this.createHttpRequest(relativeUrl, params, mAccessToken, false);
			doRequest(activity, relativeUrl, httpPost, requestListener);
		}
	}

	/**
	 * Callers waiting for the one token request in flight; the lock also guards the token write in
	 * the success path.
	 */
	private List<AccessTokenListener> mAccessTokenListeners = new ArrayList<AccessTokenListener>();

	/**
	 * Only the first listener queued while the token is empty starts a request. Example: three
	 * calls arrive with no token, the list grows to 1, 2 and 3, only the first sends
	 * oauth/authorize, and all three are notified when it ends.
	 */
	private void getAccessToken(final AccessTokenListener accessTokenListener) {

		synchronized (mAccessTokenListeners) {
			if (!TextUtils.isEmpty(mAccessToken)) {
				accessTokenListener.onGetAccessToken(mAccessToken);
			} else {
				mAccessTokenListeners.add(accessTokenListener);
				// a token request is already running; the listener is notified when it finishes
				if (mAccessTokenListeners.size() > 1) {
					return;
				}
				// requests are blocked, so no token request can start
				if (isBlockRequest()) {
					// The queued listeners are dropped without a callback, so their callers never
					// hear back.
					mAccessTokenListeners.clear();
					return;
				}
			}
		}

		final String relativeUrl = "oauth/authorize";
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("response_type", "code"));
		params.add(new BasicNameValuePair("client_id", ValnorixApplication.CLIENT_CODE + ""));
		params.add(new BasicNameValuePair("redirect_uri", ""));

		// Sent without an access token and without an activity, so the token request is not
		// cancelled when a screen is destroyed.
		AsyncHttpRequest httpRequest = this.createHttpRequest(relativeUrl, params, null, true);

		// A String listener makes doRequest hand over the raw body, which is parsed here with
		// json-simple.
		this.doRequest(null, relativeUrl, httpRequest, new RequestListener<String>() {

			@Override
			public void onException(int status, String result, String error) {
				// Each waiting caller gets null and, in the public methods, turns it into
				// onException with NETWORK_UNAVAILABLE.
				synchronized (mAccessTokenListeners) {
					for (AccessTokenListener listener : mAccessTokenListeners) {
						listener.onGetAccessToken(null);
					}
					mAccessTokenListeners.clear();
				}
			}

			@Override
			public void onCompleted(String result) {
				JSONObject object = (JSONObject) JSONValue.parse(result);
				String code = JSonUtils.getString(object, "code");
				String token = JSonUtils.getString(object, "access_token");

				// The token goes to the field and to preferences before any listener runs, so
				// later requests reuse it without another oauth call.
				if (!TextUtils.isEmpty(token)) {
					synchronized (mAccessTokenListeners) {
						mAccessToken = token;
						Context ctx = ValnorixApplication.getInstance();
						ValnorixPrefences.setAccesstoken(ctx, token);
						for (AccessTokenListener accessTokenListener : mAccessTokenListeners) {
							accessTokenListener.onGetAccessToken(mAccessToken);
						}
						mAccessTokenListeners.clear();
					}
				} else if (!TextUtils.isEmpty(code)) {
					// exchange the authorization code for a token, reusing this listener
					String relativeUrl = "oauth/access_token";
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("grant_type", "authorization_code"));
					params.add(new BasicNameValuePair("client_id", ValnorixApplication.CLIENT_CODE + ""));
					params.add(new BasicNameValuePair("code", code));
					params.add(new BasicNameValuePair("redirect_uri", ""));
					AsyncHttpRequest httpGet = BaseAPI.this.createHttpRequest(relativeUrl, params, null, true);
					// Passes this same listener to the second request, so its onCompleted runs
					// again with the access_token response. If that response also has no token,
					// another exchange starts only when it carries a code; otherwise the waiting
					// listeners get null.
					BaseAPI.this.doRequest(null, relativeUrl, httpGet, this);
				} else {
					// neither a token nor a code: the waiting listeners are failed as on an error
					onException(NETWORK_UNAVAILABLE, result, null);
				}
			}
		});
	}

	/**
	 * Sends a request whose body is read as a string and delivered to the listener. When requests
	 * are blocked nothing is sent and the listener is never called. onStart runs on the calling
	 * thread after the request is started and recorded.
	 */
	private void doRequest(final Activity activity, String api, final AsyncHttpRequest httpRequest, final RequestListener requestListener) {
		if (this.isBlockRequest()) {
			return;
		}
		final long requestId = this.createRequestId();
		AsyncHttpClient.StringCallback stringCallback = new AsyncHttpClient.StringCallback() {
			private long transferred;
			private long preTransferred;

			@Override
			public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
				if (requestListener == null || (activity != null && activity.isFinishing())) {
					return;
				}

				transferred = downloaded;
				// Progress is reported at most once per 1% of the total, plus at the end. Example:
				// total 50000 gives a step of 500 bytes; a total under 100 makes the step 0, so
				// every callback reports.
				if (transferred - preTransferred >= total / 100 || transferred == total) {
					preTransferred = transferred;
					float progress = downloaded * 1f / total;
					// A total of -1 gives a negative ratio and a total of 0 gives NaN or infinity,
					// so both are skipped by this range check.
					if (requestListener != null && progress >= 0 && progress <= 1) {
						BaseAPI.this.post(new Runnable() {
							@Override
							public void run() {
								requestListener.onDownload(progress);
							}
						});
					}
				}

			}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, String result) {
				// Debug builds log the body and any exception message, pretty-printed when they
				// parse as JSON and raw otherwise.
				if (Debug.DEBUG) {
					if (!TextUtils.isEmpty(result)) {
						try {
							JsonElement je = mJsonParser.parse(result);
							Debug.debug(TAG, "\r\n" + mGson.toJson(je));
						} catch (Exception exception) {
							Debug.debug(TAG, result);
						}
					}
					if (e != null && !TextUtils.isEmpty(e.getMessage())) {
						try {
							JsonElement je = mJsonParser.parse(e.getMessage());
							Debug.debug(TAG, "\r\n" + mGson.toJson(je));
						} catch (Exception exception) {
							Debug.debug(TAG, result);
						}
					}
				}

				mRequestQueue.remove(requestId);
				// Status is -1 by default, 200 when a body exists without a response, and the real
				// code whenever a response with headers exists. Example: a debug local response
				// has no source and a non-empty body, so it counts as 200.
				int status = NETWORK_UNAVAILABLE;
				if (!TextUtils.isEmpty(result)) {
					status = 200;
				}

				if (source != null && source.headers()!=null) {
					status = source.code();
				}

				// interceptResponse runs before the listener and finishing checks, so its handling
				// of 401 bodies happens even when no one is listening.
				if (interceptResponse(status, result)) {
					return;
				}

				// Results for a missing listener or a finishing activity are dropped without a
				// callback.
				if (requestListener == null || (activity != null && activity.isFinishing())) {
					return;
				}

				final int statusCode = status;
				Debug.debug(TAG, "status:" + statusCode);
				final String text = result;
				// the listener's type argument decides whether the body is parsed as JSON
				ParameterizedType pt = (ParameterizedType) requestListener.getClass().getGenericSuperclass();
				Class<?> cls = (Class<?>) pt.getActualTypeArguments()[0];
				Object value;
				// Any type other than String is parsed from JSON with mGson; a String listener
				// receives the body unchanged.
				if (!"java.lang.String".equals(cls.getName())) {
					value = mGson.fromJsonWithNoException(result, cls);
				} else {
					value = text;
				}

				final Object finalValue = value;
				// Callbacks run on the main thread; only status 200 counts as success, so codes
				// such as 201 or 204 go to onException along with the parsed value and raw text.
				BaseAPI.this.post(new Runnable() {
					@Override
					public void run() {
						if (statusCode == 200) {
							requestListener.onCompleted(finalValue);
						} else {
							requestListener.onException(statusCode, finalValue, text);
						}
					}

				});

			}
		};
		// In debug builds a canned response for this api skips the network; onStart is not called
		// and the request is not recorded for aborting.
		if (Debug.DEBUG) {
			String localResponse = LocalApiUtil.getLocalResponse(api);
			if (!TextUtils.isEmpty(localResponse)) {
				stringCallback.onCompleted(null, null, localResponse);
				return;
			}
		}

		Future<?> future = AsyncHttpClient.getDefaultInstance().executeString(httpRequest, stringCallback);

		mRequestQueue.put(requestId, future);

		// Requests tied to an activity are listed so onActivityDestroyed can abort them.
		if (activity != null) {
			if (mActivityQueue.containsKey(activity)) {
				ArrayList<Long> ids = mActivityQueue.get(activity);
				ids.add(requestId);
			} else {
				ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(requestId);
				mActivityQueue.put(activity, ids);
			}
		}

		if (requestListener != null) {
			requestListener.onStart(requestId);
		}
	}

	/**
	 * Downloads into the file at path. Unlike doRequest, nothing is parsed and the listener's type
	 * argument is not read; the blocking and activity bookkeeping are the same.
	 */
	private void doFileDownRequest(final Activity activity, final AsyncHttpRequest httpRequest, final RequestListener requestListener, final String path) {
		if (this.isBlockRequest()) {
			return;
		}
		final long requestId = this.createRequestId();
		Future<?> future = AsyncHttpClient.getDefaultInstance().executeFile(httpRequest, path, new AsyncHttpClient.FileCallback() {
			private long transferred;
			private long preTransferred;

			@Override
			public void onProgress(AsyncHttpResponse response, long downloaded, long total) {
				if (requestListener == null || (activity != null && activity.isFinishing())) {
					return;
				}

				transferred = downloaded;
				// Same 1% throttling as in doRequest, with -1 or 0 totals filtered out by the
				// range check below.
				if (transferred - preTransferred >= total / 100 || transferred == total) {
					preTransferred = transferred;
					float progress = downloaded * 1f / total;
					if (progress >= 0 && progress <= 1) {
						BaseAPI.this.post(new Runnable() {
							@Override
							public void run() {
								requestListener.onDownload(1.0f * downloaded / total);
							}
						});
					}
				}

			}

			@Override
			public void onCompleted(Exception e, AsyncHttpResponse source, final File file) {
				// Without a response the status stays -1. Any status other than 200 is reported
				// as an error, with the exception message when an exception is present.
				int status = NETWORK_UNAVAILABLE;
				if (source != null && source.headers()!=null) {
					status = source.code();
				}

				// The result passed is null, so interceptResponse's 401 handling never applies to
				// downloads.
				if (interceptResponse(status, null)) {
					return;
				}

				if (requestListener == null || (activity != null && activity.isFinishing())) {
					return;
				}

				final int statusCode = status;
				Debug.debug(TAG, "status:" + statusCode);

				BaseAPI.this.post(new Runnable() {
					@Override
					public void run() {
						if (statusCode == 200) {
							requestListener.onCompleted(file);
						} else {
							// Failures carry no data, only the exception message when one exists.
							requestListener.onException(statusCode, null, e != null ? e.getMessage() : null);
						}
					}
				});
			}
		});

		// doFileDownRequest's callback does not remove this entry, so it stays in mRequestQueue
		// after completion until abort is called with its id.
		mRequestQueue.put(requestId, future);

		if (activity != null) {
			if (mActivityQueue.containsKey(activity)) {
				ArrayList<Long> ids = mActivityQueue.get(activity);
				ids.add(requestId);
			} else {
				ArrayList<Long> ids = new ArrayList<Long>();
				ids.add(requestId);
				mActivityQueue.put(activity, ids);
			}
		}

		if (requestListener != null) {
			requestListener.onStart(requestId);
		}
	}

	/**
	 * Ids increase by one; when the counter reaches Long.MAX_VALUE it is reset to Long.MIN_VALUE,
	 * so MAX_VALUE itself is never returned.
	 */
	private long createRequestId() {
		mRequestId++;
		if (mRequestId == Long.MAX_VALUE) {
			mRequestId = Long.MIN_VALUE;
		}
		return mRequestId;
	}

	/**
	 * Unknown ids, and ids already removed on completion or by an earlier abort, are ignored.
	 */
	public void abort(Long requesId) {
		if (mRequestQueue.containsKey(requesId)) {
			Debug.debug(TAG, "abort:" + requesId);
			Future<?> future = mRequestQueue.remove(requesId);
			if (future != null) {
				future.cancel(true);
			}
		}
	}

	/**
	 * Runs the runnable on the main-thread handler; without a handler the runnable is dropped and
	 * the listener is never called.
	 */
	private void post(Runnable runnable) {
		Handler mainThreadHandler = ValnorixApplication.getMainHandler();
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		}
	}

	private void post(Runnable runnable, long delayMillis) {
		Handler mainThreadHandler = ValnorixApplication.getMainHandler();
		if (mainThreadHandler != null) {
			mainThreadHandler.postDelayed(runnable, delayMillis);
		}
	}

	/**
	 * -1 shows the network error hint; any other status shows the server busy text, each for 2000
	 * ms.
	 */
	public void showCommonToast(int statusCode) {
		Context context = ValnorixApplication.getInstance();
		if (statusCode == NETWORK_UNAVAILABLE) {
			CustomToast.makeText(context, context.getString(R.string.network_error_hint), 2000).show();
		} else {
			CustomToast.makeText(context, context.getString(R.string.serverbusy), 2000).show();
		}
	}

	public void blockRequest(boolean block) {
		mBlockRequest = block;
	}

	public boolean isBlockRequest() {
		return mBlockRequest;
	}

	/**
	 * Acts only on 401 responses with a body while the app is in use, reading error_code from the
	 * body. 60001 blocks all requests; 60003 blocks them and shows the login dialog unless the top
	 * activity is whitelisted. No path returns true.
	 */
	public boolean interceptResponse(int status, String result) {
		if (status == 401 && AppStateListener.inApp() && !TextUtils.isEmpty(result)) {
			ErrorMsg errorMsg = mGson.fromJsonWithNoException(result, ErrorMsg.class);
			if (errorMsg != null) {
				switch (errorMsg.error_code) {
				case 60001:
					if(!mBlockRequest)
						blockRequest(true);
					break;
				case 60002:
					if(!mBlockRequest){
						String topActvity = this.getTopActivity();
											
						boolean exist = false;
						// The top activity's flattened name must equal one whitelist entry
						// exactly.
						for(String activity : mWhitelist){
							if(activity.equals(topActvity)){
								exist = true;
								break;
							}
						}
						if(!exist){
							Activity currentActivity = AppStateListener.currentActivity;
						}
					}
					break;
				case 60003:
					if(!mBlockRequest){
						String topActvity = this.getTopActivity();
						
						boolean exist = false;
						for(String activity : mWhitelist){
							if(activity.equals(topActvity)){
								exist = true;
								break;
							}
						}
						if(!exist){
							// Blocking before the dialog is posted means requests issued in the
							// meantime are dropped instead of getting more 401 responses.
							blockRequest(true);
							post(new Runnable() {
								@Override
								public void run() {
									final Context ctx = ValnorixApplication.getInstance();
									// ACTION_CLOSE_SYSTEM_DIALOGS lifts the block and dismisses
									// the dialog; the dismiss listener then unregisters this
									// receiver, so every show pairs one registration with one
									// unregistration.
									final BroadcastReceiver homeBtnReceiver = new BroadcastReceiver() {
										@Override
										public void onReceive(Context context, Intent intent) {
											blockRequest(false);
											mLoginDialog.dismiss();
										}
									};

									// Reusing the dialog only swaps in the dismiss listener for
									// the new receiver; its button still runs toLogin and lifts
									// the block.
									if (mLoginDialog != null) {
										mLoginDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												ctx.unregisterReceiver(homeBtnReceiver);
											}
										});
										final IntentFilter homeBtnIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
										ctx.registerReceiver(homeBtnReceiver, homeBtnIntentFilter);
										mLoginDialog.show();
									} else {
										// The dialog cannot be cancelled with back; its button
										// dismisses it, which unregisters the receiver, clears the
										// login state through toLogin, then lifts the block.
										Dialog dialog = new MessageBoxDialog.Builder(ctx, 1)
										.setTitleAndStyle("帐号异常", R.style.MessageBoxTitleStyle).setMessageAndStyle("你的帐号登录出现异常 ，请重新登录", R.style.MessageBoxMessageStyle).withHighLightText("", R.color.pink).setOtherButton(R.string.sure, R.style.CancelButtonStyle,
												R.drawable.btn_done_bg, new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
														toLogin();
														blockRequest(false);
														
													}
												}).create();
										dialog.setCancelable(false);
										// A system alert window lets the dialog show from the
										// application context rather than from an activity.
										dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
										dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												ctx.unregisterReceiver(homeBtnReceiver);
											}
										});
										mLoginDialog = dialog;
										final IntentFilter homeBtnIntentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
										ctx.registerReceiver(homeBtnReceiver, homeBtnIntentFilter);
										dialog.show();
									}
								}
							});
						}
					}					
					break;
				}
			}
		}
		return false;
	}
	
	/**
	 * Clears the stored user data and token and broadcasts the logout action; nothing happens when
	 * there is no current activity.
	 */
	public void toLogin(){
		Activity currentActivity = AppStateListener.currentActivity;
		if(currentActivity!=null){
			DataCenter.clearUserData();
			ValnorixApplication.getClubPermission().setData(null);
			ValnorixPrefences.setAvatar(currentActivity, "");
			ValnorixPrefences.setAccesstoken(currentActivity, null);
			ValnorixPrefences.setNickName(currentActivity, null);
			ValnorixPrefences.setUserID(currentActivity, null);
			// The birthday is reset to this fixed string rather than cleared.
			ValnorixPrefences.setBirthday(currentActivity,"1985-00-01");
			currentActivity.sendBroadcast(new Intent("com.valnorix.app.action.user_logout"));
		}
	}

	/**
	 * Wraps the upload stream to count bytes as the client reads them and reports upload progress
	 * to the listener on the main thread.
	 */
	private class CountingInputStream extends FilterInputStream {
		private long total;
		private final RequestListener<?> listener;
		private long transferred;
		private long preTransferred;

		public CountingInputStream(final InputStream in, final long transferTotal, final RequestListener<?> requestListener) {
			super(in);
			this.total = transferTotal;
			this.listener = requestListener;
			this.transferred = 0;
			this.preTransferred = 0;
		}

		@Override
		public int read(final byte[] buffer, final int byteOffset, final int byteCount) throws IOException {
			final int bytesRead = super.read(buffer, byteOffset, byteCount);
			calProgress(bytesRead);
			return bytesRead;
		}

		@Override
		public int read(final byte[] buffer) throws IOException {
			final int bytesRead = super.read(buffer);
			calProgress(bytesRead);
			return bytesRead;
		}

		@Override
		public int read() throws IOException {
			final int bytesRead = super.read();
			calProgress(bytesRead);
			return bytesRead;
		}

		private void calProgress(int bytesRead) {
			// A -1 result marks end of stream and is not counted.
			if (bytesRead != -1) {
				this.transferred += bytesRead;
				// Same throttling as downloads. Example: a total of 2000000 bytes reports after
				// each further 20000 bytes and when the count equals the total.
				if (transferred - preTransferred >= total / 100 || transferred == total) {
					preTransferred = transferred;
					final float progress = transferred * 1f / total;
					if (progress >= 0 && progress <= 1 && listener != null) {
						BaseAPI.this.post(new Runnable() {
							@Override
							public void run() {
								listener.onUpload(progress);
							}
						});
					}
				}
			}
		}

	}

	/**
	 * A null or empty token means the token could not be obtained.
	 */
	private interface AccessTokenListener {
		public void onGetAccessToken(String accessToken);
	}

	/**
	 * onCompleted, onException and progress callbacks run on the main thread. onStart runs on the
	 * thread that sent the request and receives the id accepted by abort.
	 */
	public static abstract class RequestListener<T> {
		public abstract void onCompleted(T data);

		public abstract void onException(int statusCode, T data, String error);
		public void onStart(long requestId){}
		public void onDownload(float progress) {
		}

		public void onUpload(float progress) {
		}
	}

	/**
	 * Shape of the JSON body of a 401 response; only error_code is read.
	 */
	private class ErrorMsg {
		public int error_code;
		public String error;
		public String message;
	}
	
	/**
	 * Returns the top task's top activity as "package/class", the same form as the whitelist
	 * entries, or null when the task entry is missing.
	 */
	private String getTopActivity() { 
        String topActivityName = null; 

        ActivityManager am = (ActivityManager) ValnorixApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE); 
        List<ActivityManager.RunningTaskInfo> task = am.getRunningTasks(1); 
        if(task != null && task.get(0) != null) { 
            ComponentName componentinfo = task.get(0).topActivity; 
            topActivityName = componentinfo.flattenToString(); 
        } 

        return topActivityName; 
	}
}
