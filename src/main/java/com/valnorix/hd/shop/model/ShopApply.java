/*
 * Gson model for a shop application reply: a numeric code and the text read from the JSON
 * "message" key.
 */
package com.valnorix.hd.shop.model;

import com.google.gson.annotations.SerializedName;

/**
 * 店铺入驻返回码
 */
public class ShopApply {
	@SerializedName("code")
	public int code;
	
	@SerializedName("message")
	public String msg;
}
