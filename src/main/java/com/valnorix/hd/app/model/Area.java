/*
 * Holds the ids and names of a province, city and district, read from a json-simple object by the
 * static builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Area {
	/**
	 * Each field defaults to an empty string, and builder overwrites all six with whatever
	 * JSonUtils returns.
	 */
	public String	pid			= "";
	public String	cid			= "";
	public String	did			= "";
	public String	province	= "";
	public String	city		= "";
	public String	district	= "";

	/**
	 * Private, so code outside this class obtains instances only through builder.
	 */
	private Area() {

	}

	public static Area builder(JSONObject jobj) {
		// A null input yields null, not an Area holding the empty-string defaults.
		if (null == jobj) {
			return null;
		}

		Area area = new Area();
		area.pid = JSonUtils.getString(jobj, "pid");
		area.cid = JSonUtils.getString(jobj, "cid");
		area.did = JSonUtils.getString(jobj, "did");
		area.province = JSonUtils.getString(jobj, "province");
		area.city = JSonUtils.getString(jobj, "city");
		area.district = JSonUtils.getString(jobj, "district");
		return area;

	}
}
