/*
 * Copies element_id and element_name out of one JSON object through JSonUtils.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class EinfosModel {
	public String element_id = null;
	public String element_name = null;

	/**
	 * Always returns a new object; both fields start null and take whatever JSonUtils returns.
	 */
	public static EinfosModel builder(JSONObject item) {
		EinfosModel itemModel = new EinfosModel();
		itemModel.element_id = JSonUtils.getString(item, "element_id");
		itemModel.element_name = JSonUtils.getString(item, "element_name");
		return itemModel;
	}
}
