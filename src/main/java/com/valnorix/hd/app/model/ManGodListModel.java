/*
 * Holds a list response that Gson fills from matching JSON keys. Under data sit the list of
 * ManGodItem entries and a total count. Each item keeps only string fields for pictures, video,
 * name and intro.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 男神列表
 *
 */
public class ManGodListModel {

    @SerializedName("r")
    public String r ;

    @SerializedName("data")
    public Data data ;

    public class Data{

        /**
         * The JSON key is "gods", not "items", so renaming this annotation breaks decoding of the
         * list.
         */
        @SerializedName("gods")
        public List<ManGodItem> items;

        @SerializedName("total")
        public int total;

    }

    /**
     * ManGodItem is a static nested Serializable class, so single items can go through Java
     * serialization without the outer model, which is not Serializable.
     */
    public static class ManGodItem implements Serializable {
        @SerializedName("banner_pic")
        public String banner_pic;

        @SerializedName("god_id")
        public String god_id;

        @SerializedName("name")
        public String name;

        @SerializedName("intro")
        public String intro;

        @SerializedName("god_pic")
        public String god_pic;

        @SerializedName("video_url")
        public String video_url;

        @SerializedName("video_pic")
        public String video_pic;


        @SerializedName("getup_pic")
        public String getup_pic;
    }

}
