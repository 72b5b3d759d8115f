/*
 * Gson model for a category response: the status string "r" and a "data" list of CategoryItem.
 * Besides its four mapped JSON fields, each item carries its own flags, a TreasureFifth list and a
 * RequestState.
 */
package com.valnorix.hd.category.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.net.Request;

import java.util.ArrayList;
import java.util.List;

public class CategoryFetch {
	
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<CategoryItem> itemList;
	
	public static class CategoryItem {
		
		@SerializedName("nid")
		public String nid;
		
		@SerializedName("pic")
		public String pic;
		
		@SerializedName("url")
		public String url;
		
		@SerializedName("word_name")
		public String word_name;
		
		

		/**
		 * These fields are initialised in place, so they keep their defaults when the JSON does
		 * not set them. ExportedProperty exposes them to view debugging tools.
		 */
		@ViewDebug.ExportedProperty public boolean isMore = false;
		@ViewDebug.ExportedProperty public boolean open = false;
		@ViewDebug.ExportedProperty public List<TreasureFifth> items = new ArrayList<TreasureFifth>();
		@ViewDebug.ExportedProperty public Request.RequestState state = new Request.RequestState();
	}
	
	

}
