/*
 * Parses a shop customization response into banner groups and a titled list of goods. builder
 * reads the top-level r, turns each element of data.banner into a list of Subject under the key
 * "banner" plus its index, then hands the custom_goods object to ParseResponseUtils.parseConent to
 * fill messages. The fields are filled in place and never cleared, so a second call adds to
 * messages and overwrites banner keys that repeat.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.ParseResponseUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ShopCustomMod {
    public static final String KEY_BANNER_ID = "banner";
    /**
     * Declared but never read or written in this class.
     */
    private String subjectKey;
    public Map<String, List<Subject>> mSubjects = new HashMap<>();

    public String title;
    public List<HotMessage> messages = new ArrayList<HotMessage>();
    public String r;

    public void builder(String stringData, Request.RequestState state) {
        JSONObject respData = (JSONObject) JSONValue.parse(stringData);
        if (respData == null) {
            return;
        }

        // Without a "data" key nothing is changed, not even r.
        if (respData.containsKey("data")) {
            JSONObject data = JSonUtils.getJSonObject(respData, "data");
            r = JSonUtils.getString(respData, "r");
            if (data != null) {
                JSONArray banners = JSonUtils.getJSonArray(data, ShopCustomMod.KEY_BANNER_ID);
                if (banners != null && banners.size() > 0) {
                    // Starts at -1 so the first banner, after the increment, gets index 0.
                    int count = -1;
                    for (Object objbanner : banners) {
                        List<Subject> medias2 = new ArrayList<Subject>();
                        count++;

                        // An element that is not an array still uses up an index and is stored as
                        // an empty list. For example, [[a,b],{},[c]] gives banner0 with 2
                        // subjects, banner1 empty and banner2 with 1.
                        if (objbanner instanceof JSONArray) {
                            JSONArray jsonBanner = (JSONArray) objbanner;
                            for (int i = 0; i < jsonBanner.size(); i++) {
                                Subject mSubject = new Subject();
                                JSONObject item = (JSONObject) jsonBanner.get(i);
                                mSubject.image_url = JSonUtils.getString(item, "pic_url");
                                mSubject.image_height = JSonUtils.getInt(item, "pic_height");
                                mSubject.image_width = JSonUtils.getInt(item, "pic_width");
                                mSubject.url = JSonUtils.getString(item, "link");
                                medias2.add(mSubject);
                            }
                        }
                        // Keys are "banner0", "banner1" and so on, in the order of the JSON array.
                        mSubjects.put(ShopCustomMod.KEY_BANNER_ID + count, medias2);
                    }
                }
            }

            JSONObject custom_goods = JSonUtils.getJSonObject(data, "custom_goods");
            // With no custom_goods, title and messages stay as they were, but r and the banners
            // have already been set.
            if (custom_goods == null) {
                return;
            }
            // Replaces the caller's state.response with just the custom_goods JSON before state is
            // passed to parseConent, so after this call the state no longer holds the full
            // response.
            state.response = custom_goods.toJSONString();
            title = JSonUtils.getString(custom_goods, "title");
            ParseResponseUtils.parseConent(state, 0, "goods", messages);
            // Goes over the whole list, so items kept from earlier calls also get the current r,
            // copied into both r and R.
            for (HotMessage message : messages) {
                message.r = r;
                message.R = r;
            }
        }
    }
}
