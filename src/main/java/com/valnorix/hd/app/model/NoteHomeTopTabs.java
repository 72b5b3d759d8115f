/*
 * Holds a tab list decoded by Gson, each Tab carrying name, label and url strings, next to three
 * public static strings "home", "hot" and "url".
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NoteHomeTopTabs {

	@SerializedName("r")
	public String r = null;
	
	@SerializedName("data")
	public List<Tab> data = null;
	public static class Tab
	{
		@SerializedName("name")
		public String name = null;
		@SerializedName("label")
		public String label = null;
		@SerializedName("url")
		public String url = null;
	}
	
	public static String HOME = "home";
	public static String HOT = "hot";
	public static String URL = "url";
	
}
