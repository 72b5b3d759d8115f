/*
 * Maps a reply whose data gives dress and daren counts as strings, plus a list of user profiles.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DressTagInfoModel {
	
	public class DressHeadTagInfo {
		@SerializedName("dress_count")
		public String dress_count;
		@SerializedName("daren_count")
		public String daren_count;
		/**
		 * Reuses DressMessage.DressUserInfo, read from the uInfos key.
		 */
		@SerializedName("uInfos")
		public List<DressMessage.DressUserInfo> uinfos;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressHeadTagInfo data;
}
