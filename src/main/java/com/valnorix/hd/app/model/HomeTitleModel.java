/*
 * Gson model whose data array becomes a list of home title items, each with a name, a URL and a
 * type read from the JSON key label.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HomeTitleModel {
    @SerializedName("r")
    public String r;

    @SerializedName("data")
    public List<HomeTitleItem> lists;

    public static class HomeTitleItem {

        @SerializedName("name")
        public String name;

        @SerializedName("label")
        public String type;

        @SerializedName("url")
        public String url;

    }
}
