/*
 * Gson mapping for a banner response: a top-level "r" plus a "data" array, each element bound to
 * one banner item with image size, link and a navigation tab.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TreasureBannerModel {
	
	/**
	 * The class name lacks an "e"; keep that spelling because other code refers to the type by
	 * this name.
	 */
	public static class TreasurBannerItem {
		@SerializedName("image_url")
		public String image_url;
		@SerializedName("image_width")
		public int image_width;
		@SerializedName("image_height")
		public int image_height;
		@SerializedName("url")
		public String url;
		@SerializedName("navigation_tab")
		public String navigation_tab;
		/**
		 * This annotation serves Android view debugging only, so which JSON key fills r depends on
		 * the Gson naming policy.
		 */
		@ViewDebug.ExportedProperty
		public String r;
	}
	
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<TreasurBannerItem> bannerList;
}
