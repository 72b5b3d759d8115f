/*
 * Maps a reply whose data is a list of entries, each with a goods id, a twitter_id and two image
 * fields, all kept as strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DanbaoRecommend {
	
	public class Data {
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("image")
		public String image;
		@SerializedName("imgurl")
		public String imgurl;
		@SerializedName("twitter_id")
		public String twitter_id;
	}
	
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<Data> data;
}
