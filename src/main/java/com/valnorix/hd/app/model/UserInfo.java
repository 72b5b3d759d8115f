/*
 * Gson mapping of a user profile. Follower and following counts and the followed flags bind as
 * ints, while the seller and daren flags stay as strings.
 */
package com.valnorix.hd.app.model;

import android.view.ViewDebug;

import com.google.gson.annotations.SerializedName;

public class UserInfo {
    @SerializedName("user_id")
    public String user_id;
    @SerializedName("nickname")
    public String nickname;
    @SerializedName("avatar_a")
    public String avatar_a;
    @SerializedName("is_taobao_seller")
    public String is_taobao_seller;
    @SerializedName("is_daren")
    public String is_daren;
    @SerializedName("follower_num")
    public int follower_num;
    @SerializedName("following_num")
    public int following_num;
    @SerializedName("followed")
    public int followed;
    @ViewDebug.ExportedProperty
    public int followed_click;
    @SerializedName("identity")
    public Identity identity;
    @SerializedName("identity_desc")
    public String identity_desc;
    @SerializedName("identity_img")
    public String identity_img;

}
