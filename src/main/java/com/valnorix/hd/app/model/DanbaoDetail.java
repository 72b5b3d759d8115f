/*
 * Maps a reply whose data is a list of titled sections, each holding content blocks of HTML with a
 * type and an int width and height.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DanbaoDetail {

	/**
	 * Static nested classes, so Gson can build them without an outer instance.
	 */
	public static class Data {
		public static class Content {
			@SerializedName("html")
			public String html;
			@SerializedName("type")
			public String type;
			@SerializedName("width")
			public int width;
			@SerializedName("height")
			public int height;
		}

		@SerializedName("title")
		public String title;
		@SerializedName("content")
		public List<Content> content;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<Data> data;
}
