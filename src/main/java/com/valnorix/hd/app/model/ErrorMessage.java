/*
 * Maps an error reply, reading the error key into message.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ErrorMessage {
	
	@SerializedName("error_code")
	public String error_code;
	@SerializedName("error")
	public String message;
}
