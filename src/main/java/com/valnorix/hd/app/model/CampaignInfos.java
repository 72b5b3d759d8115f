/*
 * Gson maps a response whose data array holds campaign entries, each with a type string and a text
 * string.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CampaignInfos {

    @SerializedName("data")
    public List<Campaign> data;

    @SerializedName("r")
    public String r;

    public class Campaign {
        @SerializedName("type")
        public String type;
        @SerializedName("text")
        public String text;
    }
}
