/*
 * Gson holds a result code, a message and an alert text; OK names the code value 0 for callers to
 * compare against.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class CodeState {

    public final static int OK = 0;

    @SerializedName("code")
    public int code;

    @SerializedName("message")
    public String message;

    @SerializedName("alert_info")
    public String alert_info;
}
