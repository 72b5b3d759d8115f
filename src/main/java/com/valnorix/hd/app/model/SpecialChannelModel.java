/*
 * Gson-mapped response whose "data" is a plain array of channel items, each with a name, title,
 * link and image with an int width and height.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SpecialChannelModel {
    @SerializedName("r")
    public String r;

    /**
     * The JSON "data" is the list itself, with no wrapper object.
     */
    @SerializedName("data")
    public List<SpecialChannelItem> items;

    public class SpecialChannelItem {

        @SerializedName("name")
        public String name;

        @SerializedName("title")
        public String title;

        @SerializedName("url")
        public String url;

        @SerializedName("image_url")
        public String image_url;

        @SerializedName("image_width")
        public int image_width;

        @SerializedName("image_height")
        public int image_height;
    }
}
