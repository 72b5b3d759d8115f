/*
 * Gson-mapped list of articles (aInfo) with a page total. Each ShowItemSub has author info, its
 * pictures and article fields that are mostly strings. ItemPicInfo can also be passed through an
 * Android Parcel: writeToParcel and the private Parcel constructor must handle the fields in the
 * same order.
 */
package com.valnorix.hd.app.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ShowItemModel {

    @SerializedName("data")
    public ShowItemData data;

    public class ShowItemData {

        /**
         * The JSON key is "aInfo", stored here as ainfos.
         */
        @SerializedName("aInfo")
        public List<ShowItemSub> ainfos;

        @SerializedName("pages")
        public Pages pages;
    }

    public class Pages {

        /**
         * The total number of items across all pages, not just this page.
         */
        @SerializedName("totalNum")
        public int totalNum;

    }

    @SerializedName("r")
    public String r;

    public static class ShowItemSub {

        @SerializedName("uinfo")
        public UserInfo uinfo;

        @SerializedName("pinfo")
        public List<ItemPicInfo> itemPicInfos;

        @SerializedName("article_create_time")
        public String article_create_time;

        @SerializedName("article_htmlcontent")
        public String article_htmlcontent;

        @SerializedName("article_title")
        public String article_title;

        @SerializedName("count_read")
        public String count_read;

        @SerializedName("article_id")
        public String article_id;

        @SerializedName("highlight")
        public String highlight;

        @SerializedName("article_author_uid")
        public String article_author_uid;

        @SerializedName("top")
        public String top;

        /**
         * The only int among the article fields; the other counts and flags are strings.
         */
        @SerializedName("count_pic")
        public int count_pic;

        @SerializedName("shopping_check")
        public String shopping_check;

        @SerializedName("board_id")
        public String board_id;

        @SerializedName("board_name")
        public String board_name;

        @SerializedName("canDel")
        public String canDel;
    }

    /**
     * Gson fills this class from JSON, and CREATOR rebuilds it from a Parcel using the private
     * constructor.
     */
    public static class ItemPicInfo implements Parcelable {
        @SerializedName("g_show_pic")
        public String g_show_pic;

        @SerializedName("n_pic_width")
        public int n_pic_width;

        @SerializedName("n_pic_height")
        public int n_pic_height;

        @SerializedName("pic_url")
        public String pic_url;

        /**
         * Reads in the order width, height, pic_url, g_show_pic, which must match writeToParcel.
         * Changing one side without the other mixes up the values.
         */
        private ItemPicInfo(Parcel in) {
            n_pic_width = in.readInt();
            n_pic_height = in.readInt();
            pic_url = in.readString();
            g_show_pic = in.readString();
        }

        public static final Parcelable.Creator<ItemPicInfo> CREATOR = new Parcelable.Creator<ItemPicInfo>() {
            public ItemPicInfo createFromParcel(Parcel in) {
                return new ItemPicInfo(in);
            }

            public ItemPicInfo[] newArray(int size) {
                return new ItemPicInfo[size];
            }
        };

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes in the order the Parcel constructor reads back.
            dest.writeInt(n_pic_width);
            dest.writeInt(n_pic_height);
            dest.writeString(pic_url);
            dest.writeString(g_show_pic);
        }

    }

}
