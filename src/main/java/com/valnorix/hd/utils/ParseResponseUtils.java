/*
 * Parses paged list responses into a list owned by the caller. A refresh clears the list first.
 * Otherwise each item whose id is already present is skipped, using a linear scan. The first
 * method reports through a Handler and returns the next offset. The other two update the caller's
 * RequestState and return the response's "r".
 */
package com.valnorix.hd.utils;

import android.os.Handler;
import android.text.TextUtils;

import com.valnorix.gson.Gson;
import com.valnorix.hd.app.model.DressMessage;
import com.valnorix.hd.app.model.DressWallModel;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.net.Request;

import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ParseResponseUtils {
    /**
     * Returns mPopularOffset plus pagemax when the content key exists, so 20 and 10 give 30.
     * Returns 0 when the key is missing.
     */
    public static int parseConent(int mPopularOffset, int pagemax, String jsonStr, String maincontentKey, List<HotMessage> containList, boolean hintRefresh,
            final Handler resultHandler) {
        JSONObject jsonObject = (JSONObject) JSONValue.parse(jsonStr);
        JSONArray contentArray = JSonUtils.getJSonArray(jsonObject, maincontentKey);
        String r = JSonUtils.getString(jsonObject, "r");
        if (contentArray != null) {
            int size = contentArray.size();
            if (hintRefresh) {
                containList.clear();
            }
            for (int i = 0; i < size; i++) {
                JSONObject object = (JSONObject) contentArray.get(i);
                HotMessage hot = HotMessage.builder(object);
                // An item without its own r takes the response-level r; R always mirrors the final
                // value.
                if (TextUtils.isEmpty(hot.r)) {
                    hot.r = r;
                }
                hot.R = hot.r;
                if (hintRefresh) {

                } else {
                    boolean isContain = false;
                    for (HotMessage temp : containList) {
                        // Because new items join the list as the loop runs, a duplicate later in
                        // the same page is also skipped. During a refresh no check is made, so
                        // duplicates are kept.
                        if (temp.twitter_id.equals(hot.twitter_id)) {
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain) {
                        continue;
                    }
                }
                containList.add(hot);
            }
            // An empty page sends 201 first and then 200, the same as any other page.
            if(size ==0){
               resultHandler.sendEmptyMessage(201);
            }
            resultHandler.sendEmptyMessage(200);
            mPopularOffset = mPopularOffset + pagemax;
            return mPopularOffset;
        } else {

        }
        return 0;
    }

    public static String parseConent(Request.RequestState state, int limit, String maincontentKey, List<HotMessage> twitters) {
        JSONObject jsonObject = (JSONObject) JSONValue.parse(state.response);
        JSONArray contentArray = JSonUtils.getJSonArray(jsonObject, maincontentKey);
        String r = JSonUtils.getString(jsonObject, "r");
        int size = contentArray.size();
        if (state.isRefresh) {
            twitters.clear();
        }
        for (int i = 0; i < size; i++) {
            Object weeklyObj = contentArray.get(i);
            // Entries that are not objects are skipped, but they still count in size and so in
            // state.count.
            if (weeklyObj instanceof JSONObject) {
                JSONObject object = (JSONObject) weeklyObj;
                HotMessage hot = HotMessage.builder(object);
                if (TextUtils.isEmpty(hot.r)) {
                    hot.r = r;
                }
                hot.R = hot.r;
                if (state.isRefresh) {

                } else {
                    boolean isContain = false;
                    for (HotMessage temp : twitters) {
                        if (temp.twitter_id.equals(hot.twitter_id)) {
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain) {
                        continue;
                    }
                }
                twitters.add(hot);
            }
        }
        state.count = size;
        // Only an empty page marks the bottom; a short page does not.
        if (size == 0) {
            state.isBottom = true;
        }
        // The offset moves by limit no matter how many items were added, so offset 40 with limit
        // 20 becomes 60 even if every item was a duplicate.
        state.offset += limit;
        state.page++;
        return r;
    }

    public static String parseDressConent(Request.RequestState state, int limit, List<DressMessage> twitters) {
        DressWallModel model = new Gson().fromJsonWithNoException(state.response, DressWallModel.class);
        // If any level of the model is missing, the end is marked and an empty r is returned,
        // leaving the list, offset and page unchanged.
        if (model == null || model.data == null || model.data.dress == null) {
            state.isBottom = true;
            return "";
        }
        String r = model.r;
        int size = model.data.dress.size();
        if (state.isRefresh) {
            twitters.clear();
        }
        state.trace = model.data.trace;
        for (int i = 0; i < size; i++) {
            DressMessage message = model.data.dress.get(i);
            // Unlike HotMessage, every item is overwritten with the response-level r.
            message.r = r;
            if (state.isRefresh) {

            } else {
                boolean isContain = false;
                for (DressMessage temp : twitters) {
                    if (temp.dress_id.equals(message.dress_id)) {
                        isContain = true;
                        break;
                    }
                }
                if (isContain) {
                    continue;
                }
            }
            twitters.add(message);
        }
        state.count = size;
        if (size == 0) {
            state.isBottom = true;
        }
        state.offset += limit;
        state.page++;
        return r;
    }

}
