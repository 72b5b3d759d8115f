/*
 * Holds one shop's summary: face image, name, id, owner name, new-item count and its date, a
 * follow flag, and a list of goods previews. builder fills it from a json-simple object through
 * JSonUtils. Two instances are equal when their shop ids match.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ShopInfoModel {
    private String shopFaceImage;
    /**
     * The string fields start as "", but builder overwrites them with whatever JSonUtils.getString
     * returns.
     */
    private String shopName = "";
    private String shopId = "";
    private String userName = "";
    /**
     * builder never sets this, so it stays false until setAttention is called.
     */
    private boolean isAttention;
    private String r = "";

    public String getR() {
        return r;
    }

    public void setR(String r) {
        this.r = r;
    }

    public String getUserName() {
        return userName;
    }

    /**
     * Takes a boxed Boolean and unboxes it, so passing null throws a NullPointerException.
     */
    public void setAttention(Boolean isAttention) {
        this.isAttention = isAttention;
    }

    public boolean getAttention() {
        return isAttention;
    }

    public void setUserName(String userName2) {
        this.userName = userName2;
    }

    public void setImageUrl(String image) {
        this.shopFaceImage = image;
    }

    public String getImageUrl() {
        return shopFaceImage;
    }

    /**
     * Read from "alert_new_date", unlike new_num, which comes from "alert_new".
     */
    private String newNumData = "";

    public void setNewNumData(String newNumData) {
        this.newNumData = newNumData;
    }

    public String getNewNumData() {
        return newNumData;
    }

    public String getShopName() {
        return shopName;
    }

    /**
     * Private, so outside this class the shop name can only come from builder.
     */
    private void setShopName(String shopName) {
        this.shopName = shopName;
    }

    private int new_num;

    public int getNewNum() {
        return new_num;
    }

    public void setNewNum(int new_num) {
        this.new_num = new_num;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String id) {
        shopId = id;
    }

    /**
     * getShopGoodLists returns this list itself, so callers that change it change the model.
     */
    private List<ShopGoods> shopGoodLists = new ArrayList<ShopGoods>();

    public List<ShopGoods> getShopGoodLists() {
        return shopGoodLists;
    }

    public static class ShopGoods {

        public String twitterId;
        /**
         * Kept as the raw int from "is_doota", while Source keeps the same key as a String.
         */
        public int isDoota;
        public String pic;
    }

    /**
     * A missing shop_goods array leaves the goods list empty.
     */
    public static ShopInfoModel builder(JSONObject obj) {
        ShopInfoModel result = new ShopInfoModel();
        result.setImageUrl(JSonUtils.getString(obj, "shop_face_img"));
        result.setNewNum(JSonUtils.getInt(obj, "alert_new"));
        result.setShopName(JSonUtils.getString(obj, "shop_nick"));
        result.setShopId(JSonUtils.getString(obj, "shop_id"));
        result.setUserName(JSonUtils.getString(obj, "user_name"));
        result.setNewNumData(JSonUtils.getString(obj, "alert_new_date"));
        JSONArray shop_goods = JSonUtils.getJSonArray(obj, "shop_goods");
        // The null check is part of the loop condition, so a missing array skips the loop and no
        // goods are added.
        for (int i = 0; shop_goods != null && i < shop_goods.size(); i++) {
            JSONObject shopGoodObj = (JSONObject) shop_goods.get(i);
            ShopGoods shopGood = new ShopGoods();
            shopGood.isDoota = JSonUtils.getInt(shopGoodObj, "is_doota");
            shopGood.pic = JSonUtils.getString(shopGoodObj, "pic");
            shopGood.twitterId = JSonUtils.getString(shopGoodObj, "twitter_id");
            result.shopGoodLists.add(shopGood);
        }
        return result;
    }

    /**
     * Compares only shopId, so two shops with the same id but different names or goods count as
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        ShopInfoModel sim = (ShopInfoModel) o;
        if (sim.shopId.equals(shopId)) {
            return true;
        }
        return false;
    }

}
