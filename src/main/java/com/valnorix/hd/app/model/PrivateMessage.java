/*
 * Holds one private message, copied field by field from a JSON object by builder. Every field is a
 * string, including the ids, the time and the read type.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class PrivateMessage
{

	public String from_avatar = null;
	public String from_nickname = null;
	public String from_show_type = null;
	public String from_user_id = null;
	public String issysmesg = null;
	public String message_content = null;
	public String message_id = null;
	public String message_read_type = null;
	public String message_time = null;
	public String to_show_type = null;
	public String to_user_id = null;

	/**
	 * Private, so code outside this class gets instances only through builder.
	 */
	private PrivateMessage()
	{
	}

	/**
	 * Returns null for null input. Otherwise each of the eleven fields is set from the JSON key of
	 * the same name, and what a missing key yields depends on JSonUtils.getString.
	 */
	public static PrivateMessage builder(JSONObject obj)
	{
		PrivateMessage item = null;
		if (obj != null)
		{
			item = new PrivateMessage();

			item.from_avatar = JSonUtils.getString(obj, "from_avatar");
			item.from_nickname = JSonUtils.getString(obj, "from_nickname");
			item.from_show_type = JSonUtils.getString(obj, "from_show_type");
			item.from_user_id = JSonUtils.getString(obj, "from_user_id");
			item.issysmesg = JSonUtils.getString(obj, "issysmesg");
			item.message_content = JSonUtils.getString(obj, "message_content");
			item.message_id = JSonUtils.getString(obj, "message_id");
			item.message_read_type = JSonUtils.getString(obj, "message_read_type");
			item.message_time = JSonUtils.getString(obj, "message_time");
			item.to_show_type = JSonUtils.getString(obj, "to_show_type");
			item.to_user_id = JSonUtils.getString(obj, "to_user_id");
		}
		return item;
	}
}
