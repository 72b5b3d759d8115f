/*
 * Maps an article reply with Gson: status code, error text, message, error code and the Article
 * under data.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class CodeStateArticle {
	
	@SerializedName("code")
	public String code;
	@SerializedName("error")
	public String error;
	@SerializedName("message")
	public String message;
	@SerializedName("data")
	public Article data;
	@SerializedName("error_code")
	public String error_code;
}
