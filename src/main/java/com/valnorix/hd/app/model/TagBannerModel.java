/*
 * Gson mapping for a tag banner response: a top-level "r" string plus a "data" array, each element
 * bound to one TagBannerItem.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TagBannerModel {
    public static class TagBannerItem {
        @SerializedName("title")
        public String title;
        @SerializedName("pic_url")
        public String pic_url;
        @SerializedName("jump_url")
        public String jump_url;
        @SerializedName("dress_count")
        public String dress_count;
        @ViewDebug.ExportedProperty
        public String r;
    }

    @SerializedName("r")
    public String r;
    @SerializedName("data")
    public List<TagBannerItem> items;
}
