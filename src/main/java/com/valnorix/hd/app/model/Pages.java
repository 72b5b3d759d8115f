/*
 * Holds one total count, read by Gson from the "totalNum" key.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class Pages {

	@SerializedName("totalNum")
	public int totalNum;
	
}
