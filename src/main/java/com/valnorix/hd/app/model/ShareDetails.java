/*
 * Gson-mapped share detail response. Data holds a list of size names, size_detail content blocks,
 * titled detail sections, and a size table in size_data. Content blocks are typed html or image
 * items with width and height.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShareDetails {

    @SerializedName("r")
    public String r;

    public class Data {

        @SerializedName("size")
        public List<String> size;

        @SerializedName("size_detail")
        public List<Content> size_detail;

        @SerializedName("detail")
        public List<Detail> detail;

        @SerializedName("size_data")
        public SizeDetail size_data;

    }

    public class Detail {

        @SerializedName("title")
        public String title;

        @SerializedName("content")
        public List<Content> contents;

    }

    public class Content {

        @SerializedName("type")
        public String type;

        @SerializedName("html")
        public String html;

        /**
         * Has no SerializedName, so Gson matches it by the field name "title".
         */
        public String title;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

    }

    public class SizeDetail {

        @SerializedName("head")
        public List<String> head;

        /**
         * Each inner list is one row of the table, read against the column names in head.
         */
        @SerializedName("data")
        public List<List<String>> data;

    }

    @SerializedName("data")
    public Data data;

}
