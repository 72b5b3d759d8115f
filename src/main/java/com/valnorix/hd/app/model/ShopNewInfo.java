/*
 * Gson-mapped response with r and a data object holding a link and an image URL; the image width
 * and height come as strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class ShopNewInfo {
    @SerializedName("r")
    public String r;
    
    public class Data {
        @SerializedName("url")
        public String url;
        
        @SerializedName("img_url")
        public String img_url;
        
        @SerializedName("img_width")
        public String img_width;
        
        @SerializedName("img_height")
        public String img_height;
    }
    
    @SerializedName("data")
    public Data data;
}
