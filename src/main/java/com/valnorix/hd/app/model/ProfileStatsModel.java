/*
 * Holds a user profile response decoded by Gson. It has a ProfileItem with identity, avatar and
 * verification strings, a ProfileStats with per-user counts, and two follow fields. Nearly every
 * value, counts included, arrives as a string, so callers parse before comparing or adding.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ProfileStatsModel {
	@SerializedName("r")
	public String r;

	/**
	 * Read from the top-level "profile" key, not from a data wrapper as in most other models here.
	 */
	@SerializedName("profile")
	public ProfileItem profile;
	
	@SerializedName("stats")
	public ProfileStats stats;
	
	/**
	 * beFollowed is kept as raw text, while followed below is decoded as a boolean.
	 */
	@SerializedName("beFollowed")
	public String beFollowed;
	
	/**
	 * Stays false when the key is absent, so a missing value reads the same as "not followed".
	 */
	@SerializedName("followed")
	public boolean followed;
	
	/**
	 * Static nested, so Gson can build it on its own. It keeps six avatar variants, avatar_o
	 * through avatar_e, each as a separate string.
	 */
	public static class ProfileItem {

		@SerializedName("user_id")
		public String user_id;

		@SerializedName("nickname")
		public String nickname;

		@SerializedName("avatar_o")
		public String avatar_o;

		@SerializedName("avatar_a")
		public String avatar_a;

		@SerializedName("avatar_b")
		public String avatar_b;

		@SerializedName("avatar_c")
		public String avatar_c;

		@SerializedName("avatar_d")
		public String avatar_d;

		@SerializedName("avatar_e")
		public String avatar_e;

		@SerializedName("gender")
		public String gender;

		@SerializedName("about_me")
		public String about_me;

		@SerializedName("birthday")
		public String birthday;

		/**
		 * Dates such as birthday and last_logindate stay as unparsed strings.
		 */
		@SerializedName("last_logindate")
		public String last_logindate;

		@SerializedName("background_picture")
		public String background_picture;

		@SerializedName("is_daren")
		public String is_daren;

		/**
		 * This key is camel case in the JSON, unlike the snake_case keys around it.
		 */
		@SerializedName("isBusiness")
		public String isBusiness;

		@SerializedName("is_taobao_buyer")
		public String is_taobao_buyer;

		@SerializedName("is_taobao_seller")
		public String is_taobao_seller;

		@SerializedName("identity_img")
		public String identity_img;

		@SerializedName("identity_desc")
		public String identity_desc;
		
		@SerializedName("showname")
		public String showname;

		@SerializedName("verify_icons")
		public String verify_icons;

		@SerializedName("verify_msg")
		public String verify_msg;

	}

	/**
	 * Static nested holder for the counts. Only following_num is an int; every other count is a
	 * string.
	 */
	public static class ProfileStats {

		@SerializedName("user_id")
		public String user_id;

		@SerializedName("twitter_num")
		public String twitter_num;

		/**
		 * Decoded as a number, so it can be used directly, while the neighbouring counts need
		 * parsing.
		 */
		@SerializedName("following_num")
		public int following_num;

		@SerializedName("follower_num")
		public String follower_num;

		@SerializedName("heart_num")
		public String heart_num;

		@SerializedName("question_num")
		public String question_num;

		@SerializedName("best_answer_num")
		public String best_answer_num;

		@SerializedName("answer_num")
		public String answer_num;

		@SerializedName("alert_num")
		public String alert_num;

		@SerializedName("goods_num")
		public String goods_num;

		@SerializedName("point_num")
		public String point_num;

		@SerializedName("reply_num")
		public String reply_num;

		@SerializedName("message_num")
		public String message_num;

		@SerializedName("lookpic_num")
		public String lookpic_num;

		@SerializedName("picture_num")
		public String picture_num;

		@SerializedName("topic_picture_num")
		public String topic_picture_num;

		@SerializedName("otherpic_num")
		public String otherpic_num;

		@SerializedName("streetpic_num")
		public String streetpic_num;

		@SerializedName("like_num")
		public String like_num;

		@SerializedName("groups_num")
		public String groups_num;

		@SerializedName("joined_groups_num")
		public String joined_groups_num;

		@SerializedName("goodspic_num")
		public String goodspic_num;

		@SerializedName("last_twitter_time")
		public String last_twitter_time;
		
		@SerializedName("report_num")
		public String report_num;
	}
}
