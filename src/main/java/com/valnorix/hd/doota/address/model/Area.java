/*
 * Represents one entry in a province, city or district list, read from a JSON object. Since the
 * constructor is private, instances come only from builder, which returns null for null input.
 */
package com.valnorix.hd.doota.address.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Area {

	public String pid = "";
	public String cid = "";
	public String did = "";
	public String province = "";
	public String city = "";
	public String district = "";

	private Area() {

	}

	public static Area builder(JSONObject object) {
		if (object == null) {
			return null;
		}
		Area area = new Area();
		area.pid = JSonUtils.getString(object, "pid");
		area.cid = JSonUtils.getString(object, "cid");
		area.did = JSonUtils.getString(object, "did");
		area.province = JSonUtils.getString(object, "province");
		area.city = JSonUtils.getString(object, "city");
		area.district = JSonUtils.getString(object, "district");

		return area;
	}

}
