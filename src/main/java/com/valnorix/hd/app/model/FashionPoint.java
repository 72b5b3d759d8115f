/*
 * Gson model whose data object holds one image URL, a tag name and a description.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class FashionPoint {
	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;	
	
	public class Data {	
		@SerializedName("imgurl")
		public String imgurl;
		
		@SerializedName("tag_name")
		public String tag_name;
		
		@SerializedName("description")
		public String description;
	}
}
