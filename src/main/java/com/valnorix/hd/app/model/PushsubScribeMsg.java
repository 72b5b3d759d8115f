/*
 * Holds a reply decoded by Gson, where data gives an int code and a message read from the key
 * "mess".
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class PushsubScribeMsg {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	public class Data {

		@SerializedName("code")
		public int code;

		@SerializedName("mess")
		public String mess;
	}

}
