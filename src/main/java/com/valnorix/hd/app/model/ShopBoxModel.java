/*
 * Holds one shop box entry with an image, a link, a title and a price, all read as strings by
 * builder from a json-simple object.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class ShopBoxModel {

    public String img = null;
    public String url = null;
    public String title = null;
    public String price = null;
    /**
     * Never set by builder, so it stays null unless other code assigns it.
     */
    public String r = null;

    public static ShopBoxModel builder(JSONObject object) {
        ShopBoxModel item = new ShopBoxModel();
        item.img = JSonUtils.getString(object, "img");
        item.url = JSonUtils.getString(object, "url");
        item.title = JSonUtils.getString(object, "title");
        item.price = JSonUtils.getString(object, "price");
        return item;
    }
}
