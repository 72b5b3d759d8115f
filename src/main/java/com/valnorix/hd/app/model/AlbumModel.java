/*
 * Holds one album entry, built by hand from a json-simple object; builder copies five keys through
 * JSonUtils into the public fields.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class AlbumModel {
	public static final int TYPE_IMG = 0;
	public static final int TYPE_IMG_TEXT = 1;
	public static final int TYPE_IMG_TEXT_AVATAR = 2;
	/*
	 * 0:纯图片 1:图片文字 2:图片文字头像
	 */
	public int type;
	public String title;
	public String content;
	public String pic;
	public String url;
	
    /**
     * Makes a new instance on every call and has no null check on jobj; type is copied as read, so
     * numbers other than the three TYPE constants pass through unchanged.
     */
    public static AlbumModel builder(JSONObject jobj){
    	AlbumModel am = new AlbumModel();
    	am.type = JSonUtils.getInt(jobj, "type");
    	am.title = JSonUtils.getString(jobj, "title");
    	am.content = JSonUtils.getString(jobj, "content");
    	am.pic = JSonUtils.getString(jobj, "pic");
    	am.url = JSonUtils.getString(jobj, "url");
        return am;
    }
}
