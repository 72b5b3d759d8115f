/*
 * Gson mapping for a shop search response: a top-level "r" and a "data" object holding totalNum
 * plus a list of shop entries. All three levels implement Serializable, so the whole tree can be
 * passed through Java serialization, for example in an Android Intent.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class searchShopInfo implements Serializable{

    @SerializedName("r")
    public String r;
    @SerializedName("data")
    public data data;

    /**
     * A non-static inner class, so each instance keeps a reference to its enclosing
     * searchShopInfo, which is also Serializable.
     */
    public class data implements Serializable {

        /**
         * Kept as a string, like every count below, so callers must parse it before doing
         * arithmetic.
         */
        @SerializedName("totalNum")
        public String totalNum;
        @SerializedName("sInfo")
        public List<sInfo> sInfo;

        /**
         * Describes one shop; every value, including level, follower count, goods count and sales,
         * binds as a string.
         */
        public class sInfo implements Serializable{
            @SerializedName("shop_nick")
            public String shop_nick;
            @SerializedName("shop_face_img")
            public String shop_face_img;
            @SerializedName("shop_desc")
            public String shop_desc;
            @SerializedName("shop_title_desc")
            public String shop_title_desc;
            @SerializedName("shop_id")
            public String shop_id;
            @SerializedName("shop_level")
            public String shop_level;
            @SerializedName("follower_num")
            public String follower_num;
            @SerializedName("goods_img")
            public String goods_img;
            @SerializedName("is_star")
            public String is_star;
            @SerializedName("goods_count")
            public String goods_count;
            @SerializedName("sales_num")
            public String sales_num;
        }
    }

}
