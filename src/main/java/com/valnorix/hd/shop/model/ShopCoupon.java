/*
 * Gson model for a shop's coupon reply: a list of coupons under "data" plus an "r" string.
 */
package com.valnorix.hd.shop.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.doota.coupon.model.Coupon;

import java.util.List;

public class ShopCoupon {
	@SerializedName("data")
	public List<Coupon> data;
	
	@SerializedName("r")
	public String r;
}
