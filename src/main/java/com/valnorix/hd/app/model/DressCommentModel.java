/*
 * Maps a reply with a trace string and a list of comments, each holding its id, text, update time
 * and the commenting user.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DressCommentModel {
	
	public class DressCommentUser {
		@SerializedName("user_id")
		public String user_id;
		@SerializedName("nickname")
		public String nickname;
		@SerializedName("avatar_a")
		public String avatar_a;
		@SerializedName("avatar_c")
		public String avatar_c;
		/**
		 * Kept as an int flag, not a boolean.
		 */
		@SerializedName("is_taobao_seller")
		public int is_taobao_seller;
	}
	
	/**
	 * Also used by DressReplyModel for the single comment it returns under rinfo.
	 */
	public class DressComment {
		@SerializedName("reply_id")
		public String reply_id;
		@SerializedName("reply_content")
		public String reply_content;
		/**
		 * Kept as the raw string the server sends; it is not parsed into a time here.
		 */
		@SerializedName("update_time")
		public String update_time;
		@SerializedName("uinfo")
		public DressCommentUser uinfo;
	}
	
	public class DressInfo {
		@SerializedName("trace")
		public String trace;
		@SerializedName("rinfo")
		public List<DressComment> rinfo;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressInfo data;
}
