/*
 * Gson-mapped coupon list response: a result code plus the entries under "data", each entry
 * carrying its colour, condition, credit, validity window, status, remark and links as raw strings
 * that are never parsed or checked here.
 */
package com.valnorix.hd.profile.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CouponModel {

	public class CouponItem{
		@SerializedName("background_color")
		public String background_color;
		@SerializedName("condition")
		public String condition;
		@SerializedName("coupon_id")
		public String coupon_id;
		@SerializedName("coupon_sign")
		public String coupon_sign;
		@SerializedName("credit")
		public String credit;
		@SerializedName("expire_time")
		public String expire_time;
		@SerializedName("order_url")
		public String order_url;
		@SerializedName("remark")
		public String remark;
		@SerializedName("start_time")
		public String start_time;
		@SerializedName("status")
		public String status;
		@SerializedName("url")
		public String url;
	}

	@SerializedName("r")
	public String r;

	@SerializedName("data")
	public List<CouponItem> items;

	/**
	 * Starts as an empty list, while items stays null when the response has no data.
	 */
	@ViewDebug.ExportedProperty	
	public List<CouponItem> allItems = new ArrayList<CouponModel.CouponItem>();
	
}
