/*
 * Gson model of a cart count response: a result field r and a data body whose info carries the
 * item count.
 */
package com.valnorix.hd.shoppingcart.model;

import com.google.gson.annotations.SerializedName;

public class CartNumber {
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public Data data;
	
	public class Data {
		@SerializedName("code")
		public String code;
		@SerializedName("info")
		public Info info;
	}
	
	public class Info {
		@SerializedName("count")
		public int count;
	}
}
