/*
 * Builds one chat message from a json-simple object, copying sender, recipient, content, read
 * state, time and optional image fields into public fields. The builder returns null for a null
 * object and otherwise fills every field in one pass.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class TalkMessage {

    public String from_show_type = null;
    public String from_user_id = null;
    public String issysmesg = null;
    public String message_content = null;
    public String message_id = null;
    public String message_read_type = null;
    /**
     * A boxed Long, so it can be null before a message is built; the builder always assigns it.
     */
    public Long message_time = null;
    public String to_show_type = null;
    public String to_user_id = null;
    public String from_avatar = null;

    /**
     * Filled through getInt, while every other value here is read as a string.
     */
    public int image_size = 0;
    public String image_url = null;
    public String image_click_url = null;

    public static TalkMessage builder(JSONObject object) {
        if (object == null) {
            return null;
        } else {
            TalkMessage msg = new TalkMessage();
            msg.from_show_type = JSonUtils.getString(object, "from_show_type");
            msg.from_user_id = JSonUtils.getString(object, "from_user_id");
            msg.issysmesg = JSonUtils.getString(object, "issysmesg");
            msg.message_content = JSonUtils.getString(object, "message_content");
            msg.message_id = JSonUtils.getString(object, "message_id");
            msg.message_read_type = JSonUtils.getString(object, "message_read_type");
            // Long.valueOf throws NumberFormatException on missing or non-numeric text, and
            // nothing here catches it. A bad "message_time" therefore aborts the whole build
            // rather than leaving the field null; for example, "1400000000" parses to that Long.
            msg.message_time = Long.valueOf(JSonUtils.getString(object, "message_time"));
            msg.to_show_type = JSonUtils.getString(object, "to_show_type");
            msg.to_user_id = JSonUtils.getString(object, "to_user_id");
            msg.from_avatar = JSonUtils.getString(object, "from_avatar");

            msg.image_size = JSonUtils.getInt(object,"image_size");
            msg.image_url = JSonUtils.getString(object, "image_url");
            msg.image_click_url = JSonUtils.getString(object, "image_click_url");

            return msg;
        }
    }

}
