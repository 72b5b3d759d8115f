/*
 * Maps a reply whose data is a list of name and value pairs, both kept as strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DanbaoProp {
	
	public class Prop {
		@SerializedName("name")
		public String name;
		@SerializedName("value")
		public String value;
	}
	
	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<Prop> data;
}
