/*
 * Holds a user's counters from a json-simple object. The private constructor leaves the static
 * builder as the only source of instances, and builder returns null for null input.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class UserStats {

	public String user_id = null;

	/**
	 * Not set by builder, like about_me, bg_pic and avatar_big; these keep their defaults until a
	 * caller assigns them.
	 */
	public String avatar = null;
	public String about_me = null;
	public String bg_pic;

	public String avatar_big = null;

	public int following_num = 0;
	public int follower_num = 0;
	public int like_num = 0;
	public int twitter_num = 0;
	public int picture_num = 0;
	public int message_num = 0;
	/**
	 * Has no initializer, but as an int field it still starts at 0.
	 */
	public int point_num;

	public int heart_num = 0;
	/**
	 * Filled from the "groups_num" key, which is plural, unlike this field's name.
	 */
	public int group_num = 0;
	public int is_daren = 0; // 1 : daren , 0 : no daren

	public int joined_groups_num = 0;

	private UserStats() {
	}

	/**
	 * Every counter goes through getInt, so each field is an int whatever form the JSON value
	 * takes.
	 */
	public static UserStats builder(JSONObject userS) {
		if (userS == null) {
			return null;
		} else {
			UserStats item = new UserStats();

			item.user_id = JSonUtils.getString(userS, "user_id");
			item.following_num = JSonUtils.getInt(userS, "following_num");
			item.follower_num = JSonUtils.getInt(userS, "follower_num");
			item.heart_num = JSonUtils.getInt(userS, "heart_num");
			item.group_num = JSonUtils.getInt(userS, "groups_num");
			item.joined_groups_num = JSonUtils.getInt(userS,
					"joined_groups_num");
			item.like_num = JSonUtils.getInt(userS, "like_num");
			item.twitter_num = JSonUtils.getInt(userS, "twitter_num");
			item.is_daren = JSonUtils.getInt(userS, "is_daren");
			item.point_num = JSonUtils.getInt(userS, "point_num");
			item.picture_num = JSonUtils.getInt(userS, "picture_num");
			item.message_num = JSonUtils.getInt(userS, "message_num");

			return item;
		}
	}

}
