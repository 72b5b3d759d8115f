/*
 * Gson maps a response whose data array lists recommended apps, each with a name, icon,
 * description and store link.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppRecommendModel {
	/**
	 * The field name differs from the JSON key, so a rename must keep the annotation.
	 */
	@SerializedName("data")
	public List<RecommendItem> items;

	public class RecommendItem {
		@SerializedName("app_name")
		public String app_name;
		@SerializedName("app_icon")
		public String app_icon;
		@SerializedName("app_description")
		public String app_description;
		@SerializedName("store_url")
		public String store_url;
	}
}
