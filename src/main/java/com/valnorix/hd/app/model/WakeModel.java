/*
 * Gson mapping for a wake-up greeting response: a top-level "r" plus a single "data" object with
 * picture, greeting, button text and jump link.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class WakeModel {
    public static class WakeItem{
        @SerializedName("getup_pic")
        public String getup_pic;
        @SerializedName("getup_greeting")
        public String getup_greeting;
        @SerializedName("button")
        public String button;
        @SerializedName("jump_url")
        public String jump_url;
    }

    @SerializedName("r")
    public String r;
    /**
     * Bound to one object rather than a list, despite the field's plural name.
     */
    @SerializedName("data")
    public WakeItem items;
}
