/*
 * Builds tracking entries, each a time and a detail text, from json-simple data, either from one
 * object or from a whole array.
 */
package com.valnorix.hd.profile.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExpressItem {

	/** 时间
	*/
	public String time = "";
	/** 详情
	*/
	public String context = "";

	public static ExpressItem builder(JSONObject obj) {
		if (obj == null) {
			return null;
		}
		ExpressItem r = new ExpressItem();
		r.time = JSonUtils.getString(obj, "time");
		r.context = JSonUtils.getString(obj, "context");
		return r;
	}

	/**
	 * A null array gives null and an empty one an empty list; every element is cast to JSONObject,
	 * so an element that is not an object throws ClassCastException.
	 */
	public static ArrayList<ExpressItem> builder(JSONArray arr) {
		if (arr == null) {
			return null;
		}
		ArrayList<ExpressItem> ret = new ArrayList<ExpressItem>();
		JSONObject obj;
		for (int i = 0; i < arr.size(); i++) {
			obj = (JSONObject) arr.get(i);

			ExpressItem r = new ExpressItem();
			r.time = JSonUtils.getString(obj, "time");
			r.context = JSonUtils.getString(obj, "context");
			ret.add(r);
		}
		return ret;
	}

}
