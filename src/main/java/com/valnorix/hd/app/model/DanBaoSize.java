/*
 * Maps a size chart with Gson: a flat list of sizes plus a table of header names and data rows of
 * strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DanBaoSize {
	
	@SerializedName("size")
	public List<String> size;

	@SerializedName("sizedetail")
	public SizeDetail sizedetail;

	public class SizeDetail {
		@SerializedName("header")
		public List<String> header;
		/**
		 * Each inner list is one row, presumably lined up with header by position.
		 */
		@SerializedName("data")
		public List<List<String>> data;
	}
}
