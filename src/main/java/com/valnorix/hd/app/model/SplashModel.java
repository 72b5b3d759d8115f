/*
 * Gson-mapped splash screen settings: the image URL, how long to show it, whether to show a skip
 * button, the click URL and an inApp flag.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class SplashModel {

    @SerializedName("pic_url")
    public String imageUrl;
    /**
     * The class keeps its default constructor, so when these keys are missing keep_time stays 1
     * and skip_button stays 0.
     */
    @SerializedName("keep_time")
    public int keep_time = 1;
    @SerializedName("skip_button")
    public int skip_button = 0;
    @SerializedName("mls_url")
    public String clickUrl;
    /**
     * A missing key leaves this at 0.
     */
    @SerializedName("inApp")
    public int inApp;

}
