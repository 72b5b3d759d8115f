/*
 * Gson model of a cart status response, in which data pairs a code with an info object that holds
 * a message text.
 */
package com.valnorix.hd.shoppingcart.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CodeStateShoppingCart implements Serializable {

    @SerializedName("r")
    public String r;

    @SerializedName("data")
    public Data data;
    

	public class Data {
		
		@SerializedName("info")
		public Info info;

		@SerializedName("code")
		public String code;
	}
	
	public class Info {
		@SerializedName("msg")
		public String msg;
	}
}
