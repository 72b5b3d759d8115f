/*
 * Reads one delivery option from an org.json.simple object: its type id, display text and price.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class ExpressChannel {

	public String channelId = "";
	public String channelName = "";
	public float channelPrice;
	
	/**
	 * Private, so builder is the only way to create an instance.
	 */
	private ExpressChannel() { }
	
	/**
	 * Returns null for a null object. If express_price is missing or not a number, the exception
	 * is caught and channelPrice keeps its default of 0; for example, "12.5" gives 12.5f.
	 */
	public static ExpressChannel builder(JSONObject jsonObject) {
		if (jsonObject == null) return null;
		ExpressChannel expressTemp = new ExpressChannel();
		expressTemp.channelId = JSonUtils.getString(jsonObject, "express_type");
		expressTemp.channelName = JSonUtils.getString(jsonObject, "express_type_text");
		try {
			expressTemp.channelPrice = Float.parseFloat(JSonUtils.getString(jsonObject, "express_price"));
		} catch (Exception e) {
		}
		return expressTemp;
	}
}
