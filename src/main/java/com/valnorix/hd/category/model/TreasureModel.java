/*
 * Gson model for a list response: the status string "r" and a "data" list of TreasureItem.
 * NavigationTreeModel and TreasureFifth reuse TreasureItem, which maps five JSON keys.
 */
package com.valnorix.hd.category.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TreasureModel {
	
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<TreasureItem> itemList;
	
	public static class TreasureItem {
		
		@SerializedName("english_name")
		public String english_name;
		
		@SerializedName("nid")
		public String nid;
		
		@SerializedName("pic")
		public String pic;
		
		@SerializedName("url")
		public String url;
		
		@SerializedName("word_name")
		public String word_name;

	}

}
