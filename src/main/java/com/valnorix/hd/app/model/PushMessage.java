/*
 * Holds a push payload decoded by Gson: eid and url strings, plus int badge, w, h and lock_push
 * values.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class PushMessage {

	@SerializedName("eid")
	public String eid;
	
	@SerializedName("url")
	public String url;
	
	@SerializedName("badge")
	public int badge;
	
	@SerializedName("w")
	public int w;//宽度
	
	@SerializedName("h")
	public int h;//高度
	
	@SerializedName("lock_push")
	public int lock_push;
}
