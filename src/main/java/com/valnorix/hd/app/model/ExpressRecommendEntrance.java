/*
 * Gson model for a response whose data array becomes a list of entrances, each carrying an image
 * URL with its width and height, a name and a target URL.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ExpressRecommendEntrance {

	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public List<Entrance> entrances;
	
	public class Entrance {
		@SerializedName("image_height")
		public int image_height;
		
		@SerializedName("image_width")
		public int image_width;
		
		@SerializedName("image_url")
		public String image_url;
		
		@SerializedName("name")
		public String name;
		
		@SerializedName("url")
		public String url;
	}
}
