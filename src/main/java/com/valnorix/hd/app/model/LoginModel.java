/*
 * Holds a login response mapped by Gson and turns its "error" value into a message to show.
 * getError compares error with three known codes and returns the matching Chinese message. For
 * null or any other value it falls back to a generic try-again-later message; error_code and
 * message are not consulted.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class LoginModel {

    @SerializedName("error_code")
    public int error_code;

    @SerializedName("message")
    public String message;

    @SerializedName("error")
    public String error;

    @SerializedName("user")
    public User user;

    public String getError() {
        String error_string = "出错啦！请稍后再试。";
        if ("invalid_username_password".equals(error)) {
            error_string = "用户名或密码有误，请重新输入";
        } else if ("invalid_mobile_password".equals(error)) {
            error_string = "手机号或密码有误，请重新输入";
        } else if ("permission_denied".equals(error)) {
            error_string = "你的账号存在异常行为，请登录网站查看";
        }
        return error_string;
    }

    public class User {

        @SerializedName("user_id")
        public String user_id;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("avatar")
        public String avatar;
    }

}
