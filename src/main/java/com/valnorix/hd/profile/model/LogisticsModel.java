/*
 * Gson-mapped logistics response: a result code and a list of shipments, each with update time,
 * order id, carrier, tracking detail, tracking id, state and the goods it holds.
 */
package com.valnorix.hd.profile.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class LogisticsModel {

	public class LogisticsItem {
		public class LogisticsGoodsItem{
			@SerializedName("b_pic_url")
			public String b_pic_url;
			@SerializedName("goods_img")
			public String goods_img;
			@SerializedName("goods_title")
			public String goods_title;
			@SerializedName("order_id")
			public String order_id;
			@SerializedName("price")
			public String price;
		}
		@SerializedName("utime")
		public String utime;
		/**
		 * This field is filled from the order_id key.
		 */
		@SerializedName("order_id")
		public String coupon_id;
		@SerializedName("express_company")
		public String express_company;
		@SerializedName("express_detail")
		public String express_detail;
		@SerializedName("express_id")
		public String express_id;
		@SerializedName("express_state")
		public String express_state;

		/**
		 * Each goods entry repeats the order id and adds images, title and price as strings.
		 */
		@SerializedName("goods")
		public List<LogisticsGoodsItem> goods;
	}

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public List<LogisticsItem> items;
}
