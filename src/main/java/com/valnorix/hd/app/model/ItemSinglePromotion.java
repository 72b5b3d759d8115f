/*
 * Parses a promotions response in two passes. Gson first keeps each "data" entry as a raw
 * JsonObject; parse then reads each entry's "type" and maps the entry again into the matching
 * nested class, collecting the results in promotions in their original order. Entries whose type
 * matches no constant are dropped, and the raw list is cleared afterwards, so promotions is the
 * parsed form callers read. Its elements are of mixed classes, so a caller must test each one with
 * instanceof.
 */
package com.valnorix.hd.app.model;

import com.valnorix.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.doota.coupon.model.Coupon;

import java.util.ArrayList;
import java.util.List;

public class ItemSinglePromotion {

	/**
	 * Values of each entry's "type" field; parse compares them with equals, so a match must be
	 * exact, including case.
	 */
	public static final String TYPE_DISCOUNT = "item-promotion:discount";
	public static final String TYPE_COUPON = "order-promotion:coupon-apply";
	public static final String TYPE_ACTIVITY = "order-promotion:activity";
	public static final String TYPE_NOTICE = "notice";
	public static final String TYPE_GROUPON = "item-promotion:groupon";
	public static final String TYPE_SPECIAL = "item-promotion:special";
	public static final String TYPE_FREIGHT_NOTICE = "item-promotion:charge-free";
	public static final String TYPE_EVENT = "item-promotion:event";
	public static final String TYPE_PROMOTION_NOTICE = "order-promotion:notice";

	/**
	 * Handled like the other types and mapped to Campaign.
	 */
	public static final String TYPE_CAMPAIGN = "order-promotion:campaign";

	public static ItemSinglePromotion parse(String json, Gson mGson) {
		ItemSinglePromotion isp = mGson.fromJsonWithNoException(json,
				ItemSinglePromotion.class);
		// A null result, a missing "data" key or an empty array returns early with promotions
		// still null rather than an empty list.
		if (isp == null || isp.data == null || isp.data.isEmpty()) {
			return isp;
		}
		isp.promotions = new ArrayList<Object>();
		// Example: data [{"type":"notice"}, {"type":"other"}, {"type":"item-promotion:discount"}]
		// leaves promotions holding a Notice and then a Discount; the "other" entry adds nothing.
		for (int i = 0; i < isp.data.size(); i++) {
			JsonObject obj = isp.data.get(i);
			JsonElement typeJE = obj.get("type");
			// Each entry is read for a string "type", and that value alone picks the target class.
			String type = typeJE.getAsString();
			if (type.equals(TYPE_ACTIVITY)) {
				Activity a = mGson.fromJsonWithNoException(obj.toString(),
						Activity.class);
				isp.promotions.add(a);
			} else if (type.equals(TYPE_NOTICE)) {
				Notice n = mGson.fromJsonWithNoException(obj.toString(),
						Notice.class);
				isp.promotions.add(n);
			} else if (type.equals(TYPE_PROMOTION_NOTICE)) {
				Notice n = mGson.fromJsonWithNoException(obj.toString(),
						Notice.class);
				isp.promotions.add(n);
			} else if (type.equals(TYPE_COUPON)) {
				CouponList c = mGson.fromJsonWithNoException(obj.toString(),
						CouponList.class);
				isp.promotions.add(c);
			} else if (type.equals(TYPE_DISCOUNT)) {
				Discount d = mGson.fromJsonWithNoException(obj.toString(),
						Discount.class);
				isp.promotions.add(d);
			} else if (type.equals(TYPE_GROUPON)) {
				Groupon g = mGson.fromJsonWithNoException(obj.toString(),
						Groupon.class);
				isp.promotions.add(g);
			} else if (type.equals(TYPE_SPECIAL)) {
				Special s = mGson.fromJsonWithNoException(obj.toString(),
						Special.class);
				isp.promotions.add(s);
			} else if (type.equals(TYPE_FREIGHT_NOTICE)) {
				FreightNotice s = mGson.fromJsonWithNoException(obj.toString(),
						FreightNotice.class);
				isp.promotions.add(s);
			} else if (type.equals(TYPE_EVENT)) {
				Event e = mGson.fromJsonWithNoException(obj.toString(),
						Event.class);
				isp.promotions.add(e);
			} else if (type.equals(TYPE_CAMPAIGN)) {
				Campaign campaign = mGson.fromJsonWithNoException(
						obj.toString(), Campaign.class);
				isp.promotions.add(campaign);
			}
		}

		// The raw entries are dropped once converted, leaving promotions as the only parsed form
		// on the object.
		isp.data.clear();
		return isp;
	}

	/**
	 * Private and read only by parse, which empties it before returning.
	 */
	@SerializedName("data")
	private List<JsonObject> data;

	@SerializedName("r")
	public String r;
	/**
	 * Filled only by parse, in the same order as the entries of data.
	 */
	public List<Object> promotions;

	// 每个类型所对应的实体类
	// 处理活动页
	public static class Activity {

		@SerializedName("type")
		public String type; // order-promotion:activity

		@SerializedName("title")
		public String title;

		@SerializedName("url")
		public String url;
	}

	// 公告
	public static class Notice {

		@SerializedName("type")
		public String type; // notice

		@SerializedName("title")
		public String title;
	}

	// 处理优惠券
	public static class CouponList {
		@SerializedName("type")
		public String type;

		@SerializedName("title")
		public String title;

		@SerializedName("prefix")
		public String prefix;

		@SerializedName("remark")
		public String remark;

		/**
		 * Gson maps each element into the Coupon model from the coupon package.
		 */
		@SerializedName("coupon_applys")
		public List<Coupon> coupon_applys;
	}

	// 处理商品折扣
	public static class Discount {

		@SerializedName("type")
		public String type; // item-promotion:discount

		@SerializedName("discount")
		public String discount;

		@SerializedName("prefix")
		public String prefix;

		@SerializedName("current_time")
		public String current_time;

		@SerializedName("end_time")
		public String end_time;
	}

	// 拼团信息
	public static class Groupon {

		/**
		 * Same fields as Discount and as the first five of Special; the type value is what selects
		 * among them.
		 */
		@SerializedName("type")
		public String type; // item-promotion:groupon

		@SerializedName("discount")
		public String discount;

		@SerializedName("prefix")
		public String prefix;

		@SerializedName("current_time")
		public String current_time;

		@SerializedName("end_time")
		public String end_time;
	}

	// 促销信息
	public static class Special {

		@SerializedName("type")
		public String type; // item-promotion:special

		@SerializedName("discount")
		public String discount;

		@SerializedName("prefix")
		public String prefix;

		@SerializedName("current_time")
		public String current_time;

		@SerializedName("end_time")
		public String end_time;

		@SerializedName("title")
		public String title;

		@SerializedName("url")
		public String url;

	}

	// 包邮信息
	public static class FreightNotice {

		@SerializedName("type")
		public String type;

		@SerializedName("title")
		public String title;

		@SerializedName("subtitle")
		public String subtitle;
	}

	// 促销信息
	public static class Campaign {

		@SerializedName("type")
		public String type;

		@SerializedName("title")
		public String title;

		@SerializedName("subtitle")
		public String subtitle;

	}

	// 促销信息
	public static class Event {

		@SerializedName("type")
		public String type; // item-promotion:event

		@SerializedName("discount")
		public String discount;

		@SerializedName("prefix")
		public String prefix;

		@SerializedName("title")
		public String title;

		@SerializedName("current_time")
		public String current_time;

		@SerializedName("start_time")
		public String start_time;

		@SerializedName("activity_id")
		public String activity_id;

		/**
		 * The only boolean among these fields. Event also carries start_time and activity_id where
		 * Discount, Groupon and Special have end_time.
		 */
		@SerializedName("is_subscribed")
		public boolean is_subscribed;

	}

}
