/*
 * Builds delivery-tracking entries, each a time and a context string, from json-simple objects.
 * One builder takes a single object; the other takes an array of them and returns an ArrayList in
 * array order.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ExpressItem {
	
	/**
	 * 发货时间 
	 */
	public String time = "";
	
	/**
	 * 发货步骤 
	 */
	public String context = "";
	
	/**
	 * 解析进入该ExpressItem 类
	 * 
	 * @param jobj
	 * @return
	 */
	public static ExpressItem builder(JSONObject jobj) {

		// A null object yields null rather than an empty item.
		if (jobj == null) {
			return null;
		}

		ExpressItem expItem = new ExpressItem();

		expItem.time = JSonUtils.getString(jobj, "time");
		
		expItem.context = JSonUtils.getString(jobj,"context");

		return expItem;
	}

	/**
	 * 解析进入该ExpressItem 类
	 * 
	 * @param jsA
	 * @return
	 */
	public static ArrayList<ExpressItem> builder(JSONArray jsA) {

		// A null array yields null, while an empty array yields an empty list.
		if (jsA == null) {
			return null;
		}
		ArrayList<ExpressItem> expItemList = new ArrayList<ExpressItem>();

		for (int i = 0; i < jsA.size(); i++) {
			// Each element is cast to JSONObject, so the array must hold only objects. Fields are
			// copied the same way as in the single-object builder, so keep both in step when
			// adding fields.
			JSONObject jobj = (JSONObject) jsA.get(i);
			ExpressItem expItem = new ExpressItem();
			expItem.time = JSonUtils.getString(jobj, "time");

			expItem.context = JSonUtils.getString(jobj, "context");
			expItemList.add(expItem);
		}
		return expItemList;
	}
	
}
