/*
 * Gson maps a JSON response onto this tree. The root holds a string under "r" and a Data object.
 * Data holds one CommentPoint summary and a list of CommentInfo entries, each with a nested
 * Commentor that holds a CommentIdentity. Every leaf value is declared as String, so counts, times
 * and flags arrive as text, and any numeric or boolean reading is left to the caller.
 */
package com.valnorix.hd.danbao.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class QualityCommentEntity {

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public Data data;

	/**
	 * Payload node; either member stays null when its key is missing from the JSON.
	 */
	public class Data {

		@SerializedName("points")
		public CommentPoint points;

		@SerializedName("tInfo")
		public List<CommentInfo> tInfo;
	}

	/**
	 * One comment entry; uInfo carries the author, and the reply and append fields stay null when
	 * their keys are absent.
	 */
	public class CommentInfo {

		@SerializedName("id")
		public String id;

		@SerializedName("goods_id")
		public String goods_id;

		@SerializedName("content")
		public String content;

		@SerializedName("level")
		public String level;

		@SerializedName("style")
		public String style;

		@SerializedName("twitter_id")
		public String twitter_id;

		@SerializedName("time")
		public String time;

		@SerializedName("anonymous")
		public String anonymous;

		@SerializedName("partner_reply")
		public String partner_reply;

		@SerializedName("partner_reply_time")
		public String partner_reply_time;

		@SerializedName("append_content")
		public String append_content;

		@SerializedName("append_time")
		public String append_time;

		@SerializedName("append_day")
		public String append_day;

		@SerializedName("uInfo")
		public Commentor uInfo;

	}

	public class CommentPoint {

		@SerializedName("avg")
		public String avg;

		@SerializedName("si")
		public String si;

		@SerializedName("total")
		public String total;

	}

	public class Commentor {

		@SerializedName("avatar_a")
		public String avatar_a;

		@SerializedName("avatar_c")
		public String avatar_c;

		@SerializedName("identity")
		public CommentIdentity identity;

		@SerializedName("is_taobao_seller")
		public String is_taobao_seller;

		@SerializedName("nickname")
		public String nickname;

		@SerializedName("user_id")
		public String user_id;

	}

	/**
	 * Identity markers of the author, each kept as the raw string Gson reads.
	 */
	public class CommentIdentity {

		@SerializedName("blueV")
		public String blueV;

		@SerializedName("diamond_buyer")
		public String diamond_buyer;

		@SerializedName("editorV")
		public String editorV;

		@SerializedName("heart_buyer")
		public String heart_buyer;

		@SerializedName("pinkV")
		public String pinkV;

		@SerializedName("purpleV")
		public String purpleV;
	}
}
