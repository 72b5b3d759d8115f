/*
 * Gson target for an item's koubei response, shaped like ItemCommentList. "data" holds goods_id,
 * the entries from "infos" and the page count, and each entry keeps its author in UserInfo.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ItemKoubeiList {

	@SerializedName("data")
	public Data data;

	@SerializedName("r")
	public String r;

	public class Data {
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("infos")
		public List<KouBei> comments;
		@SerializedName("pages")
		public Pages pages;

	}

	public class Pages {
		/**
		 * A String here, unlike the int totalNum in ItemCommentList, so callers must convert it
		 * themselves.
		 */
		@SerializedName("totalNum")
		public String totalNum;
	}

	public class KouBei {
		@SerializedName("uInfo")
		public UserInfo uInfo;
		@SerializedName("id")
		public String id;
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("time")
		public String time;
		@SerializedName("content")
		public String content;
		/**
		 * top, skin, age and point arrive as strings and are kept as given, with no numeric
		 * parsing.
		 */
		@SerializedName("top")
		public String top;
		@SerializedName("skin")
		public String skin;
		@SerializedName("age")
		public String age;
		@SerializedName("point")
		public String point;
		@SerializedName("anonymous")
		public String anonymous;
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
