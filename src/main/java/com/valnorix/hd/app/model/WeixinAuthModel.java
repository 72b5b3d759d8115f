package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * Gson mapping for an auth response: a top-level "r" plus a "data" object carrying appid and
 * scope.
 */
public class WeixinAuthModel {

    public class Data {
        @SerializedName("appid")
        public String appid;
        @SerializedName("scope")
        public String scope;
    }

    @SerializedName("data")
    public Data data;

    @SerializedName("r")
    public String r;
}
