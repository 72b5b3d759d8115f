/*
 * Maps a reply whose data object holds six named picture tiles, each with a tag id, a picture URL
 * and a jump URL.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

public class DressSquareModel {
	
	/**
	 * Static nested classes, so Gson can create them without an outer instance.
	 */
	public static class DressSquareItem {
		@SerializedName("tag_id")
		public String tag_id;
		@SerializedName("pic_url")
		public String pic_url;
		@SerializedName("jump_url")
		public String jump_url;
		@ViewDebug.ExportedProperty
		public String r;
	}

	public static class DressSquareObj {
		@SerializedName("top")
		public DressSquareItem top;
		@SerializedName("left")
		public DressSquareItem left;
		@SerializedName("bottom")
		public DressSquareItem bottom;
		@SerializedName("right1")
		public DressSquareItem right1;
		@SerializedName("right2")
		public DressSquareItem right2;
		/**
		 * Bound to the JSON key foot, not footer.
		 */
		@SerializedName("foot")
		public DressSquareItem footer;
	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public DressSquareObj data;
}
