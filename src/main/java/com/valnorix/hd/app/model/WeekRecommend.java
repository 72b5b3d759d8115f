/*
 * Holds a weekly recommendation's name and URL, filled by a json-simple builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class WeekRecommend {

	public String name;
	public String url;
	/**
	 * Left null by builder, so it is set only by a caller.
	 */
	public String r;
	public static WeekRecommend builder(JSONObject object){
		WeekRecommend w = new WeekRecommend();
		w.name = JSonUtils.getString(object, "name");
		w.url = JSonUtils.getString(object, "url");
		
		return w;
	}
	
}
