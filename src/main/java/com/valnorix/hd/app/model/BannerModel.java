/*
 * Gson maps a banner response whose data array holds banner entries. Each entry can carry an image
 * with its size, a list of further images, an audio clip with its Author, and type info with a
 * color string. The nested classes are static, so they can be created without an outer
 * BannerModel.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BannerModel {
	@SerializedName("data")
	public List<BannerItem> bannerLists;
	@SerializedName("r")
	public String r;
	
	public static class BannerItem {
		@SerializedName("image_url")
		public String image_url;
		@SerializedName("url")
		public String url;
		@SerializedName("title")
		public String title;
		@SerializedName("image_width")
		public int image_width;
		
		@SerializedName("image_height")
		public int image_height;

		@SerializedName("images")
		public List<Image> imageList;

		/**
		 * Boxed Long, so it stays null when the key is absent instead of defaulting to 0.
		 */
		@SerializedName("ctime")
		public Long ctime;

		@SerializedName("activity_id")
		public String activity_id;

		@SerializedName("type")
		public String type;
		/**
		 * The audio object is mapped into BannerAudioItem, whose author reuses the Author model
		 * through its Gson annotations.
		 */
		@SerializedName("audio")
		public BannerAudioItem audioItem;
		@SerializedName("type_info")
		public TypeInfo typeInfo;
	}

	public static class BannerAudioItem{
		@SerializedName("audio_duration")
		public String audioDuration;
		@SerializedName("audio_url")
		public String audioUrl;
		@SerializedName("audio_id")
		public String audioID;
		@SerializedName("author")
		public Author author;
	}

	public static class TypeInfo{
		@SerializedName("type_title")
		public String type_title;
		@SerializedName("type_name")
		public String type_name;
		@SerializedName("type_id")
		public String type_id;
		@SerializedName("color")
		public String color;
	}
}
