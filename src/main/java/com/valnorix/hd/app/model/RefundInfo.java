/*
 * Holds a refund detail response decoded by Gson, nested as data, then info, then separate parts.
 * These parts are the refund request, the money figures, the declared help and contact text, and
 * the list of goods with their properties. Money figures are doubles except payed_express, which
 * is an int. Goods prices mix a string price with double activity and coupon prices.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RefundInfo {

	@SerializedName("r")
	public String r;
	
	@SerializedName("data")
	public Data data;
	
	
	public class Data {
		
		@SerializedName("code")
		public int code;
		
		@SerializedName("info")
		public Info info;
		
		
		public class Info {
			
			/**
			 * An int, while the refund status below is text, so the two are compared in different
			 * ways.
			 */
			@SerializedName("type")
			public int type;
			
			@SerializedName("refund")
			public Refund refund;
			
			@SerializedName("money")
			public Money money;
			
			@SerializedName("declare")
			public Declare declare;
			
			/**
			 * Goods decode into a list in JSON order; each entry is a Goods holding its own list
			 * of Prop entries.
			 */
			@SerializedName("goods")
			public List<Goods> goods;
			
			
			
			/**
			 * All refund request values, including refund_status and the express details, are
			 * plain strings.
			 */
			public class Refund {
				
				@SerializedName("reason")
				public String reason;
				
				@SerializedName("express_company")
				public String express_company;
				
				@SerializedName("express_id")
				public String express_id;
				
				@SerializedName("refund_status")
				public String refund_status;
				
				@SerializedName("deny_reason")
				public String deny_reason;
				
				
			}
			
			
			/**
			 * Besides the decoded fields, Goods holds mCount and mChecked. They have no
			 * SerializedName but are not transient, so Gson would still fill them from keys with
			 * those exact names.
			 */
			public class Goods {
				
				@SerializedName("goods_img")
				public String goods_img;
				
				@SerializedName("b_pic_url")
				public String b_pic_url;
				
				/**
				 * A long, so ids beyond int range decode without overflow.
				 */
				@SerializedName("goods_id")
				public long goods_id;
				
				/**
				 * price is a string, while goods_activity_price and coupon_price are doubles, so
				 * comparing them needs parsing first.
				 */
				@SerializedName("price")
				public String price;
				
				/**
				 * Nothing in this class copies amount into mCount, so mCount stays 0 until other
				 * code sets it.
				 */
				@SerializedName("amount")
				public int amount;
				
				@SerializedName("prop")
				public List<Prop> prop;
				
				@SerializedName("goods_activity_price")
				public double goods_activity_price;
				
				@SerializedName("twitter_id")
				public long twitter_id;

				@SerializedName("ctime")
				public String ctime;
				
				@SerializedName("goods_title")
				public String goods_title;
				
				@SerializedName("coupon_price")
				public double coupon_price;

				@SerializedName("mid")
				public int mid;

				//内部使用的count，原始数据返回的是amount
				public int mCount;

				//内部使用的标记是否被选中
				public boolean mChecked = true;
				
				/**
				 * Each property is a name and value pair with an int is_show.
				 */
				public class Prop {
					
					@SerializedName("name")
					public String name;
					
					@SerializedName("value")
					public String value;
					
					@SerializedName("is_show")
					public int is_show;
					
				}
			}
			
			
			/**
			 * Fees are doubles, so sums of them carry binary floating-point rounding;
			 * payed_express alone is an int.
			 */
			public class Money {
				
				@SerializedName("payed_express")
				public int payed_express;
				
				@SerializedName("express_fee")
				public double express_fee;
				
				@SerializedName("order_limit")
				public double order_limit;
				
				@SerializedName("coupon_fee")
				public double coupon_fee;
				
				@SerializedName("refund_fee")
				public double refund_fee;
				
				@SerializedName("trans_fee")
				public double trans_fee;
			}

			/**
			 * Every declaration value, including the contact numbers and the address, is a plain
			 * string.
			 */
			public class Declare {
				
				@SerializedName("choice_text")
				public String choice_text;
				
				@SerializedName("help")
				public String help;
				
				@SerializedName("refund_express")
				public String refund_express;
				
				@SerializedName("refund_address")
				public String refund_address;
				
				@SerializedName("refund_address_desc")
				public String refund_address_desc;

				@SerializedName("mls_phone")
				public String mls_phone;
				
				@SerializedName("mls_qq")
				public String mls_qq;
				
				@SerializedName("status_desc")
				public String status_desc;
				
				@SerializedName("status_text")
				public String status_text;
				
				@SerializedName("alert_msg")
				public String alert_msg;
				
				@SerializedName("success_msg")
				public String success_msg;
				
				
			}
			
		}
		
	}
	
	
}
