/*
 * Holds a tips reply decoded by Gson, where data carries an int status, tip text and a url.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ProfileTipsModel {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	public static class Data {

		@SerializedName("status")
		public int status;

		@SerializedName("tips")
		public String tips;

		@SerializedName("url")
		public String url;

	}

}
