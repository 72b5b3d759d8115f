/*
 * Builds a message list by hand instead of letting Gson map the whole response. parse reads "r",
 * picks the message array inside "data", turns each element into a Message through Gson, and
 * stores the list and "trace" in a new Data. The @SerializedName keys on the top-level fields play
 * no part in parse; those on Message and UserInfo drive the mapping of each element.
 */
package com.valnorix.hd.app.model;

import com.valnorix.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemMessageList {
    @SerializedName("data")
    public Data data;

    @SerializedName("r")
    public String r;

    public static ItemMessageList parse(String string) {
        ItemMessageList itemMessageList = new ItemMessageList();
        // A JSONException from unparsable input, a missing "data" object or a missing array is
        // caught below, and the partly filled object is still returned. In that case data stays
        // null, because it is assigned only after the loop completes.
        try {
            JSONObject jsonObject = new JSONObject(string);
            // optString gives an empty string, not null, when "r" is missing.
            itemMessageList.r = jsonObject.optString("r");

            List<Message> messages = new ArrayList<ItemMessageList.Message>();
            JSONObject jsonData = jsonObject.getJSONObject("data");
            // "lInfo" wins when both keys are present; getJSONArray throws if the chosen key does
            // not hold an array.
            String infoTag = "";
            if (jsonData.has("lInfo")) {
                infoTag = "lInfo";
            } else if (jsonData.has("rInfo")) {
                infoTag = "rInfo";
            }
            JSONArray jsonArray = jsonData.getJSONArray(infoTag);
            Gson gson = new Gson();
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is turned back into a string and parsed alone, so Message and
                // UserInfo get their values from their own @SerializedName keys.
                Message message = gson.fromJsonWithNoException(jsonArray.get(i)
                        .toString(), Message.class);
                messages.add(message);
            }

            String trace = jsonData.optString("trace");
            Data data = new Data();
            data.messages = messages;
            data.trace = trace;
            itemMessageList.data = data;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return itemMessageList;
    }

    public static class Data {
        public List<Message> messages;

        public String trace;
    }

    public static class Message {
        @SerializedName("uInfo")
        public UserInfo uInfo;

        @SerializedName("tip_text")
        public String tip_text;

        @SerializedName("message")
        public String message;

        @SerializedName("image")
        public String image;

        @SerializedName("create_time")
        public String create_time;

        @SerializedName("jump_url")
        public String jump_url;
    }

    public static class UserInfo {
        @SerializedName("user_id")
        public String user_id;

        @SerializedName("nickname")
        public String nickname;

        @SerializedName("avatar_a")
        public String avatar_a;

        @SerializedName("avatar_b")
        public String avatar_b;

        @SerializedName("avatar_c")
        public String avatar_c;

        @SerializedName("is_taobao_seller")
        public String is_taobao_seller;

        @SerializedName("identity")
        public Identity identity;
    }

}
