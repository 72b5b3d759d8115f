/*
 * Gson fills these three public fields directly from the url, login and logintitle keys of a JSON
 * object.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ActivityEvent {
	@SerializedName("url")
	public String url;
	@SerializedName("login")
	public int login;
	@SerializedName("logintitle")
	public String logintitle;
	
	
}
