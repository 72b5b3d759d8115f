/*
 * Builds a user profile from a json-simple object through a static factory; the private
 * constructor makes builder the only way to obtain an instance.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class User {

	public String user_id = null;
	public String nickname = null;
	public String avatar_a = null;
	public String avatar_b = null;
	public String about_me = null;
	public String verify_msg = null;
	public boolean isFollow = false;

	/**
	 * Starts as an empty string, is never set by builder, and is read and written through getR and
	 * setR.
	 */
	public String r="";

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	private User() {
	}

	/**
	 * Returns null for a null object.
	 */
	public static User builder(JSONObject user, boolean isRecommand) {
		if (user == null) {
			return null;
		} else {
			User item = new User();
			item.user_id = JSonUtils.getString(user, "user_id");
			item.nickname = JSonUtils.getString(user, "nickname");
			item.avatar_a = JSonUtils.getString(user, "avatar_a");
			item.avatar_b = JSonUtils.getString(user, "avatar_b");
			item.about_me = JSonUtils.getString(user, "about_me");
			item.verify_msg = JSonUtils.getString(user, "verify_msg");
			// Only the exact string "1" marks the user as followed; any other value, such as "0"
			// or "2", leaves isFollow false.
			if (JSonUtils.getString(user, "followStatus").equals("1"))
				item.isFollow = true;
			else
				item.isFollow = false;

			return item;
		}
	}

}
