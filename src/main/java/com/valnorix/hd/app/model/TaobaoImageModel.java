/*
 * Describes one picture by URL, width and height. It can be filled either by Gson through the
 * @SerializedName keys or by the json-simple builder, which reads the same three keys.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class TaobaoImageModel {
	@SerializedName("pic_url")
	public String pic_url = null;
	@SerializedName("pic_width")
	public int pic_width;
	@SerializedName("pic_height")
	public int pic_height;
	
	/**
	 * Always returns a new instance; the width and height come from getInt, so they stay int
	 * values whatever the JSON holds.
	 */
	public static TaobaoImageModel builder(JSONObject object){
		TaobaoImageModel item = new TaobaoImageModel();
		item.pic_url = JSonUtils.getString(object,"pic_url");
		item.pic_width = JSonUtils.getInt(object,"pic_width");
		item.pic_height = JSonUtils.getInt(object,"pic_height");
		
		return item;
	}
}
