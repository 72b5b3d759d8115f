/*
 * Maps the JSON reply to a coupon apply request: the outer data object carries a code and message
 * plus an inner data object with the resulting apply status and the coupon's valid time range.
 */
package com.valnorix.hd.doota.coupon.model;

import com.google.gson.annotations.SerializedName;

public class CouponApply {

    public Object o;

    @SerializedName("data")
    public Data data;
    @SerializedName("r")
    public String r;

    public class Data {
        @SerializedName("data")
        public ApplyData applyData;
        @SerializedName("code")
        public int code;
        @SerializedName("message")
        public String message;
    }

    public class ApplyData {
        @SerializedName("can_apply_status")
        public int can_apply_status;
        @SerializedName("coupon_valid_time_range")
        public CouponValidTimeRange coupon_valid_time_range;
    }

    /**
     * Both times stay raw strings; nothing here parses them.
     */
    public class CouponValidTimeRange {
        @SerializedName("start_time")
        public String start_time;
        @SerializedName("expire_time")
        public String expire_time;
    }
}
