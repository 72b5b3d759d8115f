/*
 * Gson model of a forum article with its author, board, embedded posts, HTML body and shopping
 * data. Nested static classes describe the embedded posts with their goods, and two goods-card
 * shapes that read the same eight keys. The two helper methods derive display flags from the
 * parsed fields without changing them.
 */
package com.valnorix.hd.app.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Article {
	@SerializedName("uinfo")
	public UserInfo uinfo;
	@SerializedName("article_id")
	public String article_id;
	@SerializedName("article_title")
	public String article_title;
	@SerializedName("article_create_time")
	public String article_create_time;
	@SerializedName("count_reply")
	public String count_reply;
	// 所属栏目
	@SerializedName("board_id")
	public String board_id;
	@SerializedName("board_name")
	public String board_name;
	@SerializedName("tinfo") // 包含的推信息
	public List<TwitterInfo> tinfo;
	// HTML 正文
	@SerializedName("article_htmlcontent")
	public String article_htmlcontent;
	/**
	 * Parsed as an int, so a JSON string that is not a number fails the whole parse.
	 */
	@SerializedName("service_type")
	public int service_type; // 是否有边说服务(1，0)
	@SerializedName("dootaInfo")
	public List<DootaInfo> dootaInfo;
	@SerializedName("shoppingshow")
	public ShoppingShow shoppingShow;

	// 扩展字段
	@SerializedName("r")
	public String r;
    @SerializedName("buyer_tips")
    public String buyer_tips;
	@SerializedName("like")
	public String like;
	@SerializedName("count_like")
	public String count_like;

	/**
	 * Returns true only when dootaInfo is non-null and holds at least one entry; the shoppingShow
	 * field is not consulted, so an article with only shoppingShow set yields false.
	 */
	public boolean isShoppingShow() {
		if (dootaInfo != null && !dootaInfo.isEmpty()) {
			return true;
		}
		return false;
	}

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a missing buyer_tips key and an empty
     * value both give false.
     */
    public boolean hasBuyTips() {
        return !TextUtils.isEmpty(buyer_tips);
    }

	/**
	 * One embedded post; several picture URL variants sit beside an int width and height for the
	 * n_ picture and optional goods info in ginfo.
	 */
	static public class TwitterInfo {
		@SerializedName("twitter_id")
		public String twitter_id;

		@SerializedName("show_pic")
		public String show_pic;

		@SerializedName("l_show_pic")
		public String l_show_pic;

		@SerializedName("f_show_pic")
		public String f_show_pic;

		@SerializedName("n_show_pic")
		public String n_show_pic;
		@SerializedName("twitter_htmlcontent")
		public String twitter_htmlcontent; // html

		@SerializedName("n_pic_width")
		public int n_pic_width;
		@SerializedName("n_pic_height")
		public int n_pic_height;
		@SerializedName("ginfo")
		public GoodsInfo ginfo;

		public static class GoodsInfo {
			@SerializedName("goods_id")
			public String goods_id;
			@SerializedName("goods_title")
			public String goods_title;
			@SerializedName("goods_price")
			public String goods_price;
		}
	}

	/**
	 * Reads the same eight keys as ShoppingShow, all as strings; the width and height stay text
	 * here and need parsing before any arithmetic.
	 */
	public static class DootaInfo {
		@SerializedName("twitter_id")
		public String twitter_id;
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("show_pic")
		public String show_pic;
		@SerializedName("goods_price")
		public String goods_price;
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("n_pic_width")
		public String n_pic_width;
		@SerializedName("n_pic_height")
		public String n_pic_height;
		@SerializedName("is_doota")
		public String is_doota;
	}

	public static class ShoppingShow {
		@SerializedName("twitter_id")
		public String twitter_id;
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("show_pic")
		public String show_pic;
		@SerializedName("goods_price")
		public String goods_price;
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("n_pic_width")
		public String n_pic_width;
		@SerializedName("n_pic_height")
		public String n_pic_height;
		@SerializedName("is_doota")
		public String is_doota;
	}
}
