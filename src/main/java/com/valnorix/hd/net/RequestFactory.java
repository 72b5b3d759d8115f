/*
 * Sends follow, unfollow and square-tag requests through Request.doAsyncRequestWithHandlder, which
 * reports back to the caller's RequestListener. The follow and unfollow paths first post a
 * statistics event, then send a POST with user_id and also r, but only when r is non-empty; the
 * tag request is a GET with no parameters.
 */
package com.valnorix.hd.net;

import android.text.TextUtils;

import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.statics.StatisticsRequestV1;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class RequestFactory {
	public static void addFollow(String user_id, Request.RequestListener listener) {
		// Passes a null r, so the request carries user_id alone.
		addFollow(user_id, null, listener);
	}

	public static void addFollow(String user_id, String r,
			Request.RequestListener listener) {
		// The event is posted before the parameters are built, so it is recorded whatever the
		// request's outcome.
		StatisticsRequestV1.postEventStatistic(
				ValnorixApplication.getInstance(), "add_follow", "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		if (!TextUtils.isEmpty(r))
			params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, "follow/add", "POST",
				listener);
	}

	public static void deleteFollow(String user_id, Request.RequestListener listener) {
		deleteFollow(user_id, null, listener);
	}

	public static void deleteFollow(String user_id, String r,
			Request.RequestListener listener) {
		StatisticsRequestV1.postEventStatistic(
				ValnorixApplication.getInstance(), "remove_follow", "");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("user_id", user_id));
		if (!TextUtils.isEmpty(r))
			params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, "follow/delete", "POST",
				listener);
	}

	/**
	 * square_tag
	 */
	public static void DressTag(Request.RequestListener listener) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(params, "dress/square_tag", "GET",
				listener);
	}
}
