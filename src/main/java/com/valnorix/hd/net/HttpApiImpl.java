/*
 * Picks the server for a path, builds requests and sends them. getBaseUrl chooses the server; the
 * create methods add the token and device params to the caller's list, encode it and set the
 * User-Agent; the excute methods send the request and wrap the reply as an HttpResponse. The base
 * addresses are public static fields that every caller shares and each getBaseUrl call rewrites. A
 * request is expected to come from a create method before it is sent, because execute copies only
 * the headers already on it.
 */
package com.valnorix.hd.net;

import android.content.Context;
import android.text.TextUtils;

import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.concurrent.Cancellable;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicNameValuePair;

/**
 * Builds the app's HTTP requests. The server addresses come from the environment settings the test
 * tab writes ("moburl", "dootaurl"): a name such as "mobapi" stands for https://mobapi.valnorix.com/,
 * a value holding "://" is used as it is. Every request but the OAuth exchange carries the device's
 * access token, the device params and the app's User-Agent.
 */
public class HttpApiImpl implements HttpApi {

	/**
	 * These four are rewritten on every getBaseUrl call, so readers see the environment as of the
	 * latest call; the static block makes the first one.
	 */
	public static String BASE_URL;
	public static String BASE_URL_ORDER;
	public static String BASE_IM;
	public static String FORGET_PASSWORD;

	/**
	 * In milliseconds (20 s); execute uses it for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 20000;

	static {
		// Runs at class load; if the application instance does not exist yet, every setting reads
		// as null and the defaults apply.
		getBaseUrl("");
	}

	/**
	 * Reads the environment settings again and answers the base address a relative path is sent to:
	 * order paths go to the order server, the rest to the main one.
	 */
	public static String getBaseUrl(String relativeUrl) {
		BASE_URL = toBaseUrl(setting("moburl"), "mobapi");
		// The fallback is the main address, which already holds "://", so toBaseUrl keeps it and
		// only makes sure it ends in "/".
		BASE_URL_ORDER = toBaseUrl(setting("dootaurl"), BASE_URL);
		BASE_IM = BASE_URL;
		FORGET_PASSWORD = BASE_URL + "forget_password";
		// Only a leading "order/" counts: "order/list" goes to the order server, while
		// "coupon/list" and "/order/list" go to the main one.
		return relativeUrl.startsWith("order/") ? BASE_URL_ORDER : BASE_URL;
	}

	/** The setting's value; none before the application has started. */
	private static String setting(String key) {
		Context context = ValnorixApplication.getInstance();
		return context == null ? null : ValnorixPrefences.getValue(context, key);
	}

	/**
	 * An empty or null env takes defaultEnv, which callers never pass as null. A bare name becomes
	 * an https host under valnorix.com with a trailing slash. A value with a scheme only gains the
	 * trailing slash it lacks.
	 */
	private static String toBaseUrl(String env, String defaultEnv) {
		if (TextUtils.isEmpty(env)) {
			env = defaultEnv;
		}
		if (!env.contains("://")) {
			return "https://" + env + ".valnorix.com/";
		}
		return env.endsWith("/") ? env : env + "/";
	}

	@Override
	public HttpPost createHttpPost(String apiUrl, List<NameValuePair> params) throws Request.RequestException {
		// The params are added before the form is encoded, so they end up in the body; when there
		// is no token, this throws before any request exists.
		addDeviceParams(params);
		HttpPost httpPost = new HttpPost(apiUrl);
		try {
			// Java always supports UTF-8, so the catch exists only to satisfy the checked
			// exception.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new Request.RequestException(e);
		}
		return withUserAgent(httpPost);
	}

	@Override
	public HttpGet createHttpGet(String apiUrl, List<NameValuePair> params) throws Request.RequestException {
		// The same additions as for POST, but they travel in the query string.
		addDeviceParams(params);
		return createAccessTokenHttpGet(apiUrl, params);
	}

	@Override
	public HttpGet createAccessTokenHttpGet(String apiUrl, List<NameValuePair> params) {
		String query = URLEncodedUtils.format(params, "UTF-8");
		return withUserAgent(new HttpGet(apiUrl + (apiUrl.contains("?") ? "&" : "?") + query));
	}

	@Override
	public HttpResponse excuteHttpGet(HttpGet httpGet) throws IOException {
		return execute(httpGet, null);
	}

	@Override
	public HttpResponse excuteHttpPost(HttpPost httpPost) throws IOException {
		return execute(httpPost, httpPost.getEntity());
	}

	/**
	 * Sends the request over the platform's HttpURLConnection (the platform's own Apache classes
	 * clash with HttpClient's transport) and hands the reply back as an HttpResponse; aborting the
	 * request closes the connection.
	 */
	private static HttpResponse execute(HttpRequestBase request, HttpEntity body) throws IOException {
		// openConnection does not connect yet. The method, timeouts and headers below must be set
		// before getOutputStream or getResponseCode opens the connection.
		final HttpURLConnection connection = (HttpURLConnection) request.getURI().toURL().openConnection();
		request.setCancellable(new Cancellable() {
			@Override
			public boolean cancel() {
				connection.disconnect();
				return true;
			}
		});
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		connection.setRequestMethod(request.getMethod());
		// This copies the User-Agent set by withUserAgent, and any other header the caller put on
		// the request, onto the connection.
		for (Header header : request.getAllHeaders()) {
			connection.setRequestProperty(header.getName(), header.getValue());
		}
		if (body != null) {
			connection.setDoOutput(true);
			// The body's own content type, for a form entity the urlencoded type with its UTF-8
			// charset, tells the server how to read it.
			connection.setRequestProperty("Content-Type", body.getContentType().getValue());
			OutputStream out = connection.getOutputStream();
			body.writeTo(out);
			// The body is written and closed before the status code is asked for, because
			// getResponseCode completes the exchange.
			out.close();
		}
		int code = connection.getResponseCode();
		// For a 4xx or 5xx reply getInputStream throws, so the error stream is read instead. That
		// stream may be null when there is no body, and then an empty stream is used, so callers
		// always get content to read.
		InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
		entity.setContentType(connection.getContentType());
		// The status line always says HTTP/1.1, whatever the server used; only the code and the
		// message come from the reply.
		HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, code, connection.getResponseMessage());
		response.setEntity(entity);
		return response;
	}

	/**
	 * Adds the token and the device params to the caller's list in place, so that an upload that
	 * replaces the entity with a multipart one built from the same list still carries them.
	 */
	private static void addDeviceParams(List<NameValuePair> params) throws Request.RequestException {
		// The token is checked before anything is added, so the caller's list is left unchanged
		// when this throws.
		String accessToken = NoAccessTokenRequestUtils.getAccessToken();
		if (TextUtils.isEmpty(accessToken)) {
			throw new Request.RequestException("no access token");
		}
		// imei and mac are sent only when they are known, while qudaoid and access_token are
		// always sent.
		if (!TextUtils.isEmpty(ValnorixApplication.imei)) {
			params.add(new BasicNameValuePair("imei", ValnorixApplication.imei));
		}
		if (!TextUtils.isEmpty(ValnorixApplication.mac)) {
			params.add(new BasicNameValuePair("mac", ValnorixApplication.mac));
		}
		params.add(new BasicNameValuePair("qudaoid", String.valueOf(ValnorixApplication.CLIENT_CODE)));
		params.add(new BasicNameValuePair("access_token", accessToken));
	}

	/**
	 * setHeader replaces any earlier User-Agent instead of adding a second one; the generic return
	 * lets callers keep the concrete request type.
	 */
	private static <T extends HttpRequestBase> T withUserAgent(T request) {
		request.setHeader("User-Agent", ValnorixApplication.getUserAgent());
		return request;
	}
}
