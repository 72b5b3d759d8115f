/*
 * Gson-mapped response holding only r and a data object with a message and an int code.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class SimpleModel {

    @SerializedName("r")
    public String r;

    @SerializedName("data")
    public NomalData data;

    public class NomalData {

        @SerializedName("message")
        public String message;

        @SerializedName("code")
        public int code;

    }
}
