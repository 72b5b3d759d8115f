/*
 * Gson model for a configuration response: data holds a script string, header entries mapped by
 * Header, a list of scheme strings and two flags about cleaning the web cache.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class FilterConfig {
	
	@SerializedName("message")
	public String message = "";

	@SerializedName("data")
	public Data data;
	
	/**
	 * Static nested, so Gson can create it without an enclosing FilterConfig instance.
	 */
	public static class Data {
		
		@SerializedName("js")
		public String js = "";
		
		@SerializedName("headers")
		public List<Header> headers;
		
		@SerializedName("scheme_list")
		public List<String> scheme_list;
		
		@SerializedName("clean_web_cache")
		public boolean clean_web_cache;
		
		@SerializedName("clean_web_cache_now")
		public boolean clean_web_cache_now;
	}
}
