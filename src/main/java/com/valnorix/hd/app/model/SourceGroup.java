/*
 * Holds one source group: its id, its name and whether the user follows it, built from a
 * json-simple object.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class SourceGroup {

	public boolean isFollow = false;
	public String groupName = "";
	public String groupId = "";
	
	/**
	 * Never returns null. Null input gives a group with empty strings and isFollow false.
	 */
	public static SourceGroup builder(JSONObject data) {
		SourceGroup group = new SourceGroup();
		if (data != null) {
			// Following is true only when "followStatus" is the string "1".
			group.isFollow = "1".equals(JSonUtils.getString(data, "followStatus"));
            group.groupName = JSonUtils.getString(data, "group_name");
            group.groupId = JSonUtils.getString(data, "group_id");
		}
		return group;
	}
	
}
