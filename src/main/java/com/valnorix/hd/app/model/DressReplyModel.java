/*
 * Maps a reply whose data holds an int code, a message and one comment in the same shape that
 * DressCommentModel lists.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class DressReplyModel {
	
	public class ReplyMessage {
		@SerializedName("code")
		public int code;
		@SerializedName("message")
		public String message;
		@SerializedName("rinfo")
		public DressCommentModel.DressComment info;
	}
	
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public ReplyMessage data;
}
