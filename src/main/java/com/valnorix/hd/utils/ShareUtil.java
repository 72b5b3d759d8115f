/*
 * Sends a share request to the server and shows a toast on the UI thread when the reply parses as
 * JSON holding a data object with a message key. ShareFromServer builds the query from the
 * optional auth value plus every key of paramObj and issues an asynchronous GET. Both a non-empty
 * success body and a non-empty exception message are passed to doMessage for that check.
 */
package com.valnorix.hd.utils;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.net.Request;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShareUtil {
	public static void ShareFromServer(final Activity context, final JSONObject paramObj, final String type,
			final String auth) {
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (auth != null)
			param.add(new BasicNameValuePair("auth", auth));
		// Each value is read as a string through JSonUtils, so the request carries only flat
		// key/value pairs, with auth first when it is non-null.
		Set<String> keySet = paramObj.keySet();
		for (String key : keySet) {
			param.add(new BasicNameValuePair(key, JSonUtils.getString(paramObj, key)));
		}
		Request.doAsyncRequest(param, "connect/share_wap", "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {
				if (!TextUtils.isEmpty(e.getMessage()))
					doMessage(context, e.getMessage(), type, paramObj);
			}

			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response))
					doMessage(context, response, type, paramObj);
			}
		});
	}

	private static void doMessage(final Activity context, String respose, String type, JSONObject paramObj) {
		JSONObject dObj = JSonUtils.getJSonObject((JSONObject) JSONValue.parse(respose), "data");
		if (dObj != null && dObj.containsKey("message")) {

			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {

					CustomToast.makeText(context, "分享成功", 2000).show();
				}
			});
		}
	}
}
