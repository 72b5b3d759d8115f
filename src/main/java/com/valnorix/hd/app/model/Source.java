/*
 * Holds one source post: ids, counts, author, goods, picture URLs and sizes, content and flags.
 * builder fills it from a json-simple object through JSonUtils and is the only way to create one,
 * because the constructor is private.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Source {

	public String twitter_id = null;
	/**
	 * Kept as a String, while ReplyMessage reads the same key as a long.
	 */
	public String twitter_create_time = null;
	public String twitter_show_type = null;
	public String twitter_source_tid = null;
	public String twitter_author_uid = null;
	public String twitter_goods_id = null; 
	/**
	 * Left at 0 when builder reads no value for the key.
	 */
	public int count_like = 0;
	public int count_reply = 0;
	public int count_forward = 0;
	public Author author = null;
	public Goods goods = null;
	public String pic_url = null;
	public int pic_width = 0;
	public int pic_height = 0;
	public String pic_url_b = null;
	public String pic_url_j = null;
	public String pic_url_q = null;
	public String content = null;
	public boolean beauty;
	public String is_doota;

	private Source() {

	}
	
	/**
	 * True only for the exact string "1". A null or any other value gives false.
	 */
	public boolean isDoota() {
	    return "1".equals(is_doota);
	}
	
	public static Source builder(JSONObject data) {
		// Null input gives null rather than an empty Source.
		if (data == null) {
			return null;
		}
		Source message = new Source();
		message.twitter_id = JSonUtils.getString(data, "twitter_id");
		message.twitter_create_time = JSonUtils.getString(data,"twitter_create_time");
		message.twitter_show_type = JSonUtils.getString(data,"twitter_show_type");
		message.twitter_source_tid = JSonUtils.getString(data,"twitter_source_tid");
		message.twitter_author_uid = JSonUtils.getString(data,"twitter_author_uid");
		message.twitter_goods_id = JSonUtils.getString(data,"twitter_goods_id");
		message.count_like = JSonUtils.getInt(data,"count_like");
		message.count_reply = JSonUtils.getInt(data,"count_reply");
		message.count_forward = JSonUtils.getInt(data,"count_forward");
		// Author and Goods are built from nested objects. When the key is absent, the nested
		// object passed in is whatever JSonUtils.getJSonObject returns.
		message.author = Author.builder(JSonUtils.getJSonObject(data,"author"));
		message.goods = Goods.builder(JSonUtils.getJSonObject(data,"goods"));
		message.content = JSonUtils.getString(data,"content");
		message.pic_url = JSonUtils.getString(data,"pic_url");
		// The JSON keys put the letter first (b_pic_url), while the fields put it last
		// (pic_url_b).
		message.pic_url_b = JSonUtils.getString(data,"b_pic_url");
		message.pic_url_q = JSonUtils.getString(data,"q_pic_url");
		message.pic_url_j = JSonUtils.getString(data,"j_pic_url");
		// The field beauty comes from the key "beauty_me".
		message.beauty = JSonUtils.getBoolean(data,"beauty_me");
		message.pic_width = JSonUtils.getInt(data,"pic_width");
		message.pic_height = JSonUtils.getInt(data,"pic_height");
		message.is_doota = JSonUtils.getString(data, "is_doota");
		return message;
	}
}
