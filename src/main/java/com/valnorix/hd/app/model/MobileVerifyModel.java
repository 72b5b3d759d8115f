/*
 * Holds a verification reply decoded by Gson: r at the top and, under data, an int code, a message
 * and a validate_code string.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class MobileVerifyModel {
    @SerializedName("r")
    public String r;

    @SerializedName("data")
    public Data data;

    public class Data {

        @SerializedName("code")
        public int code;

        @SerializedName("message")
        public String message;

        @SerializedName("validate_code")
        public String validate_code;
    }
}
