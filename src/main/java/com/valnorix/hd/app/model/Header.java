/*
 * Gson model for one header entry: a key, a value and a repeat mode, for which the class names the
 * two values always and once.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class Header {

	public static final String ALWAYS = "always";
	public static final String ONCE = "once";
	
	@SerializedName("key")
	public String key;
	
	/**
	 * 该字段可以缺失，缺失时，默认为always
	 * always 表示客户端每次打开h5都要加载该信息；
	 * once 表示客户端只需加载一次
	 */
	@SerializedName("repeat")
	public String repeat = ALWAYS;
	
	@SerializedName("value")
	public String value;
	
}
