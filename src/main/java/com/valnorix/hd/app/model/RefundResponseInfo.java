/*
 * Holds a refund reply decoded by Gson, where data carries an int code and a msg string.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class RefundResponseInfo {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	public class Data {

		@SerializedName("code")
		public int code;

		@SerializedName("msg")
		public String msg;
	}
}
