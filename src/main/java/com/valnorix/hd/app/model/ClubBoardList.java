/*
 * Gson model of one page of a board's article list: data holds paging info plus the ainfo array of
 * articles. Each article may carry picture entries, goods cards and author info. The nested
 * classes here are separate from Article's look-alike ones and type some fields differently.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ClubBoardList {
	@SerializedName("r")
	public String r; // data数据为空时候,网络请求出错代码
	@SerializedName("data")
	public Data data;

	public static class Data {
		@SerializedName("pages")
		public Pages pages;
		/**
		 * The ainfo key maps to a field named lists.
		 */
		@SerializedName("ainfo")
		public List<CommunityInfoItem> lists;
	}

	public static class CommunityInfoItem {
		@SerializedName("article_id")
		public String article_id; // 文章（推）Id
		@SerializedName("article_title")
		public String article_title; // 文章（推）名称
		@SerializedName("article_htmlcontent")
		public String article_htmlcontent;
		/**
		 * Kept as a string, while count_reply and count_like below are ints.
		 */
		@SerializedName("count_pic")
		public String count_pic; // 显示图片的个数
		@SerializedName("board_id")
		public String board_id; // 属于那个栏目
		@SerializedName("board_name")
		public String board_name; // 栏目名称
		@SerializedName("pinfo")
		public List<PictureInfo> pInfos;
		@SerializedName("article_create_time")
		public String article_create_time; // 发表时间
		/**
		 * An int here, while Article keeps count_reply as a string.
		 */
		@SerializedName("count_reply")
		public int count_reply; // 回复个数
		@SerializedName("top")
		public int top; // (0 否1 是)是否置顶
		@SerializedName("service_type")
		public int service_type; // (0 否1
									// 是)是否有边说服务(兼容老接口，1只是视频；目前1视频+图片)
		@SerializedName("like")
		public String like; // (0 否1 是)自己是否喜欢
		@SerializedName("count_like")
		public int count_like; // 喜欢个数
		@SerializedName("dootaInfo")
		public List<DootaInfo> dootaInfo;
		/**
		 * The uinfo key maps to uInfo.
		 */
		@SerializedName("uinfo")
		public UserInfo uInfo;
		@SerializedName("article_author_uid")
		public String article_author_uid;
	}

	public static class PictureInfo {
		@SerializedName("pic_title")
		public String pic_title;
		@SerializedName("pic_url")
		public String pic_url; // 图片地址
		@SerializedName("g_show_pic")
		public String g_show_pic;
		@SerializedName("n_pic_width")
		public int n_pic_width;
		@SerializedName("n_pic_height")
		public int n_pic_height;
	}
	
	/**
	 * Separate from Article.DootaInfo: it reads the key witter_id and holds width, height and
	 * is_doota as ints, so instances of the two classes cannot be assigned to each other.
	 */
	public static class DootaInfo {
		@SerializedName("witter_id")
		public String witter_id;//推Id
		@SerializedName("goods_id")
		public String goods_id;//商品Id
		@SerializedName("show_pic")
		public String show_pic;
		@SerializedName("goods_price")
		public String goods_price;//商品价格
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("n_pic_width")
		public int n_pic_width;
		@SerializedName("n_pic_height")
		public int n_pic_height;
		@SerializedName("is_doota")
		public int is_doota;
	}

}
