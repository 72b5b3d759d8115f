/*
 * Gson target for an item's comment response. The top level holds "r" and "data", and data carries
 * the comment list from "cInfos", the page count and a points summary. Each comment keeps its
 * author in UserInfo, whose "identity" maps into Identity.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemCommentList {

	@SerializedName("data")
	public Data data;

	@SerializedName("r")
	public String r;

	public class Data {
		@SerializedName("cInfos")
		public List<Comment> comments;

		@SerializedName("pages")
		public Pages pages;

		@SerializedName("points")
		public Points points;

	}

	public class Pages {
		/**
		 * Parsed as an int here, while ItemKoubeiList keeps its totalNum as a String.
		 */
		@SerializedName("totalNum")
		public int totalNum;
	}

	public class Points {
		@SerializedName("avg")
		public float avg;

		@SerializedName("si")
		public String si;

		@SerializedName("total")
		public String total;
	}

	public class Comment {
		@SerializedName("id")
		public String id;

		@SerializedName("twitter_id")
		public String twitter_id;

		@SerializedName("goods_id")
		public String goods_id;

		@SerializedName("time")
		public String time;

		@SerializedName("content")
		public String content;

		@SerializedName("style")
		public String style;

		/**
		 * level and Points.avg are floats, while Points.si and Points.total stay strings as sent.
		 */
		@SerializedName("level")
		public float level;

		@SerializedName("anonymous")
		public String anonymous;

		@SerializedName("uInfo")
		public UserInfo uInfo;
	}

	public class UserInfo {
		@SerializedName("user_id")
		public String user_id;

		@SerializedName("nickname")
		public String nickname;

		@SerializedName("avatar_a")
		public String avatar_a;

		@SerializedName("avatar_c")
		public String avatar_c;

		@SerializedName("is_taobao_seller")
		public String is_taobao_seller;

		@SerializedName("identity")
		public Identity identity;
	}

}
