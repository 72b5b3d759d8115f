/*
 * Gson model for a fast-registration response: data carries a user, an address id and a message,
 * and the user is reduced to its id and nickname.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class FastRegisterModel {	
	
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;	
	
	public class Data {	
		@SerializedName("user")
		public User user;
		
		@SerializedName("addr_id")
		public String addr_id;
		
		@SerializedName("message")
		public String message;
	}
	
	public class User {
		@SerializedName("user_id")
		public String user_id;
		
		@SerializedName("nickname")
		public String nickname;
	}
}
