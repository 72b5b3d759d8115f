/*
 * Gson maps a response onto this holder: a string under r plus a nested object holding one openid
 * string.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class AccountOpenid {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;
	
	public class Data{
		@SerializedName("midian_openid")
		public String midian_openid;
	}
}
