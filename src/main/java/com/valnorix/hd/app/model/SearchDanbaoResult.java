/*
 * Holds one search suggestion, a keyword and its count, read by builder from a json-simple object
 * with "title" and "total" keys. Null input gives null.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class SearchDanbaoResult {

    private String count;

    private String keyword;

    public static SearchDanbaoResult builder(JSONObject data) {
        if (data == null) {
            return null;
        }
        SearchDanbaoResult result = new SearchDanbaoResult();
        // The JSON "title" key becomes the keyword, and "total" is kept as a String, not parsed to
        // a number.
        result.setKeyword(JSonUtils.getString(data, "title"));
        result.setCount(JSonUtils.getString(data, "total"));
        return result;
    }

    public String getKeyword() {
        return keyword;
    }

    public String getCount() {
        return count;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setCount(String count) {
        this.count = count;
    }

}
