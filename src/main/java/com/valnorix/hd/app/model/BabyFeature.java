/*
 * Gson maps a response whose data object carries a header string and a list of goods entries, each
 * with its own tag list.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BabyFeature {
	@SerializedName("data")
	public data data;

	@SerializedName("r")
	public String r;

	/**
	 * The inner classes are lowercase and share names with fields, so a field named data has the
	 * type data.
	 */
	public class data {
		@SerializedName("tInfos")
		public List<tInfos> tInfos;

		@SerializedName("header")
		public String header;
	}

	public class tInfos {
		@SerializedName("tags")
		public List<tags> tags;

		@SerializedName("goods_id")
		public String goods_id;
	}

	public class tags {
		@SerializedName("content")
		public String content;
		@SerializedName("tag_id")
		public int tag_id;
	}
}
