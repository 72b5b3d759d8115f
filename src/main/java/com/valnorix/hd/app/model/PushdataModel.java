/*
 * Holds push data that is set either directly through the five-argument constructor or copied from
 * a JSON object by builder. params stays a nested JSON object.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class PushdataModel {
	public String msg;

	public String type;

	public String method;

	public String title;

	public JSONObject params = null;

	public PushdataModel(String msg, String type, String method, String title, JSONObject params)
	{
		this.msg = msg;
		this.type = type;
		this.method = method;
		this.title = title;
		this.params = params;
	}

	public PushdataModel()
	{
	}

	/**
	 * Returns null for null input. Otherwise it uses the no-argument constructor and assigns all
	 * five fields from keys of the same names.
	 */
	public static PushdataModel builder(JSONObject obj)
	{
		PushdataModel item = null;
		if (obj != null)
		{
			item = new PushdataModel();
			item.msg = JSonUtils.getString(obj, "msg");
			item.title = JSonUtils.getString(obj, "title");
			item.type = JSonUtils.getString(obj, "type");
			item.method = JSonUtils.getString(obj, "method");
			item.params = JSonUtils.getJSonObject(obj, "params");
		}
		return item;
	}
}
