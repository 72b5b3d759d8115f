/*
 * Holds one reply to a post: its ids, author, creation time, type, content and a finish flag. The
 * fields carry Gson names, but builderArray and builder fill them by hand from json-simple
 * objects. builderArray parses a whole response string and passes each element of its "data" array
 * to builder, which reads each key through JSonUtils.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ReplyMessage {

    /**
     * Gson uses these keys when it fills the object. The hand-written builder reads the same keys
     * except message, which it never sets.
     */
    @SerializedName("twitter_id")
    public String twitter_id = null;
    @SerializedName("twitter_source_tid")
    public String twitter_source_tid = null;
    @SerializedName("author")
    public Author author = null;
    @SerializedName("twitter_create_time")
    public long twitter_create_time;
    @SerializedName("content")
    public String content = null;
    @SerializedName("type")
    public String type = null;
    @SerializedName("date")
    public String date;
    @SerializedName("message")
    public String message;
    @SerializedName("finish")
    public int finish;
    
    /**
     * Leaves every field at its default: null for the strings and author, and zero for the time
     * and finish.
     */
    public ReplyMessage() {
        super();
    }

    /**
     * Builds a reply in code with only an author, a time and content; the ids, type, date and
     * finish stay at their defaults.
     */
    public ReplyMessage(Author author, long twitter_create_time, String content) {
        super();
        this.author = author;
        this.twitter_create_time = twitter_create_time;
        this.content = content;
    }

    /**
     * Always returns a list, never null. The list is empty when the response has no "data" array,
     * and it keeps the order of the array.
     */
    public static List<ReplyMessage> builderArray(String str) {
        List<ReplyMessage> mMessageLists = new ArrayList<ReplyMessage>();
        JSONObject data = (JSONObject) JSONValue.parse(str);
        JSONArray mArrays = JSonUtils.getJSonArray(data, "data");
        if (mArrays != null) {
            for (int i = 0; i < mArrays.size(); i++) {
                // Each element is cast to JSONObject. A JSON null element becomes a null entry in
                // the list, because builder returns null for null input.
                JSONObject item = (JSONObject) mArrays.get(i);
                ReplyMessage message = ReplyMessage.builder(item);
                mMessageLists.add(message);
            }
            return mMessageLists;
        }
        return mMessageLists;
    }

    /**
     * Null input gives null. The message field is not filled here, and date is read from the key
     * "date".
     */
    public static ReplyMessage builder(JSONObject data) {
        if (data == null) {
            return null;
        }
        ReplyMessage message = new ReplyMessage();
        message.twitter_id = JSonUtils.getString(data, "twitter_id");
        message.twitter_source_tid = JSonUtils.getString(data, "twitter_source_tid");
        // Stored as a long here, while Source keeps the same key as a String.
        message.twitter_create_time = JSonUtils.getLong(data, "twitter_create_time");
        message.date = JSonUtils.getString(data, "date");
        message.author = Author.builder(JSonUtils.getJSonObject(data, "author"));
        message.type = JSonUtils.getString(data, "type");
        // Content goes through StringUtils.convertSpeicalString before it is stored, so it can
        // differ from the raw JSON text.
        message.content = StringUtils.convertSpeicalString(JSonUtils.getString(data, "content"));
        message.finish = JSonUtils.getInt(data, "finish");
        return message;
    }

}
