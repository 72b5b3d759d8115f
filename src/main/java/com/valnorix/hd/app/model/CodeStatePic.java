/*
 * Maps a picture reply with Gson into a code, a message and the picture_id, all kept as strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class CodeStatePic {		
	
	@SerializedName("code")
	public String code;
	@SerializedName("message")
	public String message;
	@SerializedName("picture_id")
	public String picture_id;
}
