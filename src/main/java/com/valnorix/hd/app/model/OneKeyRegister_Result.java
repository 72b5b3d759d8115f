/*
 * Holds a registration result decoded by Gson: under data it keeps an int status, a mobile string,
 * a message and a nested User.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class OneKeyRegister_Result {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;
	
	public static class Data{
		@SerializedName("status")
		public int status;
		
		@SerializedName("mobile")
		public String mobile;
		
		@SerializedName("message")
		public String message;
		
		@SerializedName("user")
		public User user;
		
		/**
		 * User is a static nested class, so Gson can create it without an enclosing Data instance.
		 */
		public static class User{
			@SerializedName("nickname")
			public String nickname;
			
			@SerializedName("user_id")
			public String user_id;
			
			@SerializedName("avatar")
			public String avatar;
		}
	}
	
	
}
