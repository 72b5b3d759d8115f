/*
 * Maps a JSON order status reply whose data object holds status, message and code, all as strings,
 * beside the top-level r string.
 */
package com.valnorix.hd.doota.coupon.model;

import com.google.gson.annotations.SerializedName;

public class OrderState {

    @SerializedName("data")
    public Data data;
    @SerializedName("r")
    public String r;

    public class Data {
        @SerializedName("status")
        public String status;
        @SerializedName("msg")
        public String msg;
        @SerializedName("code")
        public String code;
    }
}
