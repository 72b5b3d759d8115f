/*
 * Gson maps a password-change response: a string under r and a data object holding a code and a
 * message.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ChangePwdModel {
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public Data data;
	
	public static class Data{
		@SerializedName("code")
		public String code;
		@SerializedName("message")
		public String message;
	}
}
