/*
 * Gson target for a list of magazine groups: group_num is read as an int, and each "data" element
 * becomes a MagaItem.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MagaModel {

    @SerializedName("group_num")
    public int group_num;

    @SerializedName("data")
    public List<MagaItem> items;

    public static class MagaItem {

        @SerializedName("goods_count")
        public String goods_count;

        @SerializedName("name")
        public String name;

        @SerializedName("group_id")
        public String group_id;

        @SerializedName("logo_path")
        public String logo_path;

        @SerializedName("description")
        public String description;

        @SerializedName("picture_url")
        public String picture_url;
        
        /**
         * Kept as the raw string, while MagaGroup.builder turns the same key into a boolean.
         */
        @SerializedName("followStatus")
        public String followStatus;

		public String r;
    }
}
