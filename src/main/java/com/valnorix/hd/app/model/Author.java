/*
 * Author record that can be filled two ways: Gson uses the annotated keys, while builder reads a
 * json-simple object through JSonUtils. The two int status fields are handled specially by
 * builder, which turns missing keys into 0.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Author {
	@SerializedName("user_id")
	public String user_id = null;
	@SerializedName("nickname")
	public String nickname = null;
	@SerializedName("avatar")
	public String avatar = null;
	@SerializedName("avatar_a")
	public String avatar_a = null;
	@SerializedName("avatar_c")
	public String avatar_c = null;
	@SerializedName("avatar_b")
	public String avatar_b = null;
	@SerializedName("is_daren")
	public String is_daren = null;
	@SerializedName("title")
	public String title; 
	@SerializedName("followStatus")
	public int followStatus;//1跟 0没有
	@SerializedName("beFollowed")
	public int beFollowed;//被人关注	
	
	/**
	 * Sets only nickname; every other field keeps its default, null for the strings and 0 for the
	 * ints.
	 */
	public Author(String nickname){
		this.nickname = nickname;
	}
		
	public Author(){
		
	}
	
	public static Author builder(JSONObject jobj){
		// A null input yields null.
		if (null == jobj) {
    		return null;
    	}
		Author au = new Author();
        au.user_id = JSonUtils.getString(jobj, "user_id");
        au.nickname = JSonUtils.getString(jobj, "nickname");
        au.avatar = JSonUtils.getString(jobj, "avatar");
        au.avatar_a = JSonUtils.getString(jobj, "avatar_a");
        au.avatar_c = JSonUtils.getString(jobj, "avatar_c");
        au.avatar_b = JSonUtils.getString(jobj, "avatar_b");
        au.is_daren = JSonUtils.getString(jobj, "is_daren");
        // The value is read as a string and passed to Integer.parseInt, so "1" gives 1, a missing
        // key gives 0, and a non-numeric value throws NumberFormatException out of builder.
        if (jobj.containsKey("followStatus")) {
        	au.followStatus = Integer.parseInt(JSonUtils.getString(jobj, "followStatus"));
        }else
        	au.followStatus = 0;
        if (jobj.containsKey("beFollowed")) {
        	au.beFollowed = Integer
					.parseInt(JSonUtils.getString(jobj, "beFollowed"));
		}else
			au.beFollowed = 0;
        au.title =  JSonUtils.getString(jobj, "title");
        return au;
	}
}
