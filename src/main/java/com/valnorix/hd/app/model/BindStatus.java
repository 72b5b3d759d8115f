/*
 * Turns a json-simple object of social-account bind flags into three booleans.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

/**
 * 绑定状态
 */
public class BindStatus {
	public boolean bindSinaState;
	public boolean bindQQState;
	public boolean bindTXWeibo;

	public static BindStatus builder(JSONObject jobj) {
		// A null input yields null.
		if (null == jobj) {
			return null;
		}

		BindStatus bindStatus = new BindStatus();
		// Each flag becomes true only for the string "1". A "0", any other value or a missing key
		// leaves it at the false default; for example "2" under weibo gives false.
		if (jobj.containsKey("weibo")) {
			String sinaStatus = JSonUtils.getString(jobj, "weibo");
			if ("1".equals(sinaStatus)) {
				bindStatus.bindSinaState = true;
			} else if ("0".equals(sinaStatus)) {
				bindStatus.bindSinaState = false;
			}
		}
		if (jobj.containsKey("qzone")) {
			String qqStatus = JSonUtils.getString(jobj, "qzone");
			if ("1".equals(qqStatus)) {
				bindStatus.bindQQState = true;
			} else if ("0".equals(qqStatus)) {
				bindStatus.bindQQState = false;
			}
		}
		if (jobj.containsKey("txweibo")) {
			String txWeiboQQStatus = JSonUtils.getString(jobj,"txweibo");
			if ("1".equals(txWeiboQQStatus)) {
				bindStatus.bindTXWeibo = true;
			}else if ("0".equals(txWeiboQQStatus)) {
				bindStatus.bindTXWeibo = false;
			}
		}
		return bindStatus;
	}
}
