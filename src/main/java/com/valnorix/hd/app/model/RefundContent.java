/*
 * Reads refund text fields from a JSON object. builder returns null for null input, and otherwise
 * a RefundContent with reason, deny_reason, auto_confirm_time and reply_time taken from keys of
 * the same names. Building one directly with new leaves all four as empty strings.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class RefundContent
{

	public String reason = "";
	public String deny_reason = "";
	public String auto_confirm_time ="";
	public String reply_time="";

	public static RefundContent builder(JSONObject obj)
	{
		RefundContent area = null;
		if (obj != null)
		{
			area = new RefundContent();
			area.reason = JSonUtils.getString(obj, "reason");
			area.deny_reason = JSonUtils.getString(obj, "deny_reason");
			area.auto_confirm_time=JSonUtils.getString(obj, "auto_confirm_time");
			area.reply_time = JSonUtils.getString(obj, "reply_time");
		}
		return area;
	}
}
