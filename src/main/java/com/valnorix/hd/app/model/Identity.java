/*
 * Gson model of a buyer's badge set, with each field bound to the JSON key of the same name.
 * purpleV is an int, while the rest are strings.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

/**
 * 购物狂节身份
 *
 */
public class Identity {
    @SerializedName("diamond_buyer")
	public String diamond_buyer;

    @SerializedName("heart_buyer")
    public String heart_buyer;

    @SerializedName("purpleV")
    public int purpleV;

    @SerializedName("blueV")
    public String blueV;

    @SerializedName("pinkV")
    public String pinkV;

    @SerializedName("editorV")
    public String editorV;


}
