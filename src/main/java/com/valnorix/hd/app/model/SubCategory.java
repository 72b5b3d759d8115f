/*
 * Holds one sub-category entry read from a json-simple object. Two factories cover two payload
 * shapes: builder reads the fields from a nested "info" object, and build_no_info reads them from
 * the object itself.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class SubCategory {

	public String name = null;
	public String url = null;
	public String pic = null;
	public String nid = null;
	/**
	 * Neither factory sets r, so it stays null unless a caller assigns it.
	 */
	public String r = null;

	public static SubCategory builder(JSONObject subCategoryObject) {
		SubCategory subCategory = new SubCategory();

		// The fields live one level down, so every lookup below runs against this nested "info"
		// object rather than the argument.
		JSONObject jsonObject = JSonUtils.getJSonObject(subCategoryObject, "info");

		subCategory.name = JSonUtils.getString(jsonObject, "word_name");
		subCategory.nid = JSonUtils.getString(jsonObject, "nid");
		subCategory.url = JSonUtils.getString(jsonObject, "url");
		subCategory.pic = JSonUtils.getString(jsonObject, "pic");

		return subCategory;
	}

	/**
	 * Reads name, url and pic straight from the given object, so nid and r stay null on this path.
	 */
	public static SubCategory build_no_info(JSONObject subCategory) {
		SubCategory sub = new SubCategory();
		sub.name = JSonUtils.getString(subCategory, "word_name");
		sub.url = JSonUtils.getString(subCategory, "url");
		sub.pic = JSonUtils.getString(subCategory, "pic");
		return sub;
	}

}
