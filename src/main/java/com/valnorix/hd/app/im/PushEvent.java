/*
 * Gson model for one push frame. event names its kind, and data carries connect flags, a status
 * code and the pushed message. PushClient reads event, data.code and data.data.
 */
package com.valnorix.hd.app.im;

import com.google.gson.annotations.SerializedName;

public class PushEvent {

	@SerializedName("event")
	public String event;
	
	@SerializedName("error_code")
	public String error_code;
	
	@SerializedName("message")
	public String message;
	
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;

	/**
	 * PushClient reads only code and data from this object.
	 */
	public static class Data {
		@SerializedName("can_connect")
		public int can_connect;

		@SerializedName("code")
		public int code;

		@SerializedName("pushdata")
		public PushData pushdata;

		//当code==0时下面的广播数据有用
		@SerializedName("data")
		public PushData data;
	}
	
	/**
	 * Passed to listeners exactly as parsed; msgNum arrives as a string, not a number.
	 */
	public static class PushData {
		@SerializedName("pid")
		public String pid;
		
		@SerializedName("from")
		public String from;
		
		@SerializedName("to")
		public String to;
		
		@SerializedName("type")
		public String type;
		
		/**是否需要声音提醒**/
		@SerializedName("msgSound")
		public int msgSound;
		
		@SerializedName("alert")
		public String alert;
		
		@SerializedName("fromNick")
		public String fromNick;
		
		
		@SerializedName("url")
		public String url;
		
		@SerializedName("msgNum")
		public String msgNum;
	}
}
