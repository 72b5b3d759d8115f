/*
 * Extends LoginModel so a registration response is handled like a login response, while getError
 * swaps known server error codes for Chinese messages shown to the user. The nested AuthModel is a
 * Gson-mapped result with a string r and a data object holding a message and an int code.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;

public class RegisterModel extends LoginModel {

    public static class AuthModel {

        @SerializedName("r")
        public String r;

        @SerializedName("data")
        public Data data;

        public class Data {

            @SerializedName("message")
            public String message;

            @SerializedName("code")
            public int code;

        }
    }

    @Override
    public String getError() {
        // Starts from the raw code, so any code not matched below, including null, is returned as
        // is. Each equals call is made on the literal, so a null error never throws.
        String ret = error;
        if ("nickname_not_available".equals(error)) {
            ret = "昵称已被使用";
        } else if ("invalid_nickname".equals(error)) {
            ret = "昵称包含非法字符，请修改后注册";
        } else if ("too_short_password".equals(error)) {
            ret = "请输入6位以上密码";
        } else if ("captcha_timeout".equals(error)) {
            ret = "验证码已失效，请重新获取";
        } else if ("captcha_error".equals(error)) {
            ret = "验证码输入有误";
        } else if ("email_not_available".equals(error)) {
            ret = "邮箱不可用";
        } else if ("invalid_password".equals(error)) {
            ret = "请输入6-32位密码";
        } else if ("mobile_already_active".equals(error)) {
            ret = "手机号已经注册或绑定帐号";
        } else if ("invalid_mobile_format".equals(error)) {
            ret = "请输入正确的11位手机号";
        } else if ("bound_to_another_account".equals(error)) {
            // Gives the same message as mobile_already_active, so the user sees one message for
            // both cases.
            ret = "手机号已经注册或绑定帐号";
        } else if ("register_failed".equals(error)) {
            ret = "注册失败";
        }
        return ret;
    }
}
