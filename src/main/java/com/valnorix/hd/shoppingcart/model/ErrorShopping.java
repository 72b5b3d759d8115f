/*
 * Gson model of an error response: an error code and its message.
 */
package com.valnorix.hd.shoppingcart.model;

import com.google.gson.annotations.SerializedName;

public class ErrorShopping {
	@SerializedName("error_code")
	public String error_code;

	@SerializedName("error")
	public String error;
}
