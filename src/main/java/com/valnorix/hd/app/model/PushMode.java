/*
 * Holds a push mode decoded by Gson, with msg, type, logintitle and url strings and an int login
 * value.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class PushMode {

	@SerializedName("msg")
	public String msg;

	@SerializedName("type")
	public String type;

	@SerializedName("logintitle")
	public String logintitle;

	@SerializedName("url")
	public String url;

	@SerializedName("login")
	public int login;
}
