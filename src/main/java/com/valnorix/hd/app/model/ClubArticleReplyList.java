/*
 * Gson maps a reply list: data holds paging info plus an ainfo array, and each reply is parsed
 * with the Article model.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubArticleReplyList {
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public Data data;
	
	public static class Data{
		@SerializedName("pages")
		public Pages pages;
		@SerializedName("ainfo")
		public List<Article> ainfo;
	}
	
}
