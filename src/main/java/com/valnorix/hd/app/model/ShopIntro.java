/*
 * Gson-mapped shop intro response. data carries the shop banner, names, images, contact and chat
 * settings, location, counts and rating points. Most counts come as strings; shop_level is an int,
 * and each Point has a float avg.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShopIntro {
    @SerializedName("r")
    public String r;

    @SerializedName("data")
    public Data data;

    public class Data {
        @SerializedName("shop_banner")
        public ShopBanner shopBanner;

        @SerializedName("shop_head_img")
        public String shop_head_img;

        @SerializedName("shop_nick")
        public String shop_nick;

        @SerializedName("shop_id")
        public String shop_id;

        @SerializedName("shop_face_img")
        public String shop_face_img;

        @SerializedName("shop_desc")
        public String shop_desc;

        @SerializedName("shop_level")
        public int shop_level;

        /**
         * The JSON key "new" is a Java keyword, so the field is named shop_new.
         */
        @SerializedName("new")
        public String shop_new;

        @SerializedName("following")
        public String following;

        @SerializedName("images")
        public List<String> images;

        @SerializedName("im_channel")
        public String im_channel;

        @SerializedName("shop_location")
        public String shop_location;

        @SerializedName("shop_focus_img")
        public String shop_focus_img;

        /**
         * Counts such as following, goods and sales are kept as strings, so callers parse them
         * when they need numbers.
         */
        @SerializedName("following_num")
        public String following_num;

        @SerializedName("shop_goods_num")
        public String shop_goods_num;

        @SerializedName("total_sale_num")
        public String total_sale_num;

        @SerializedName("im_switch")
        public String im_switch;

        @SerializedName("im_url")
        public String im_url;

        @SerializedName("phone")
        public String phone;

        @SerializedName("qq")
        public String qq;

        @SerializedName("points")
        public List<Point> points;

        @SerializedName("shop_title_desc")
        public String shop_title_desc;

        @SerializedName("service_type")
        public String service_type;

        @SerializedName("goods_num")
        public String goods_num;

        @SerializedName("sales_num")
        public String sales_num;

        @SerializedName("haitao_url")
        public String haitao_url;

    }

    public class ShopBanner {

        @SerializedName("image")
        public String image;

        @SerializedName("url")
        public String url;

        @SerializedName("width")
        public int width;

        @SerializedName("height")
        public int height;

    }

    public class Point {

        @SerializedName("mark")
        public String mark;

        @SerializedName("text")
        public String text;

        /**
         * A float average, while ratio next to it stays a string.
         */
        @SerializedName("avg")
        public float avg;

        @SerializedName("ratio")
        public String ratio;

    }

}
