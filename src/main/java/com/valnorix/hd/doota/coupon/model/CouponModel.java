/*
 * Maps a JSON coupon list: its data array fills items with CouponItem entries, whose values,
 * including amounts, dates and colors, are all kept as strings.
 */
package com.valnorix.hd.doota.coupon.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CouponModel {

    /**
     * Starts as an empty list, while items stays null when the JSON lacks a data key; having no
     * SerializedName, this field is matched by its own field name.
     */
    @ViewDebug.ExportedProperty
    public List<CouponItem> allItems = new ArrayList<CouponItem>();

    @SerializedName("data")
    public List<CouponItem> items;
    @SerializedName("r")
    public String r;

    public class CouponItem {
        @SerializedName("coupon_id")
        public String coupon_id;
        @SerializedName("coupon_sign")
        public String coupon_sign;
        @SerializedName("credit")
        public String credit;
        @SerializedName("condition")
        public String condition;
        @SerializedName("background_color")
        public String background_color;
        @SerializedName("remark")
        public String remark;
        @SerializedName("expire_time")
        public String expire_time;
        @SerializedName("start_time")
        public String start_time;
        @SerializedName("url")
        public String url;
        @SerializedName("order_url")
        public String order_url;
        @SerializedName("status")
        public String status;
    }
}
