/*
 * Holds one followed shop as read from json-simple data: face image, new-item count and its date
 * text, name, id, owner name and a preview list of goods. builder fills everything except r and
 * the attention flag, which keep their defaults (empty string, false) until setR or setAttention
 * is called. Equality rests on the shop id alone.
 */
package com.valnorix.hd.profile.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class FocusShopModel {
	private boolean isAttention;
	private String shopFaceImage;
	private int    new_num;
	private String shopName = "";
	private String shopId   = "";
	private String userName = "";
	private String r        = "";
	private String newNumData = "";
	/**
	 * getShopGoodLists returns this list itself, so changes made by callers show up in the model.
	 */
	private List<ShopGoods> shopGoodLists = new ArrayList<ShopGoods>();
	public static class ShopGoods {
		public int isDoota;
		public String pic;
		public String twitterId;
	}
	
	/**
	 * Each element of shop_goods is cast to JSONObject and appended in array order; an element
	 * that is not an object throws ClassCastException.
	 */
	public static FocusShopModel builder(JSONObject data) {
		FocusShopModel model = new FocusShopModel();
		model.setImageUrl(JSonUtils.getString(data, "shop_face_img"));
		model.setNewNum(JSonUtils.getInt(data, "alert_new"));
		model.setShopName(JSonUtils.getString(data, "shop_nick"));
		model.setShopId(JSonUtils.getString(data, "shop_id"));
		model.setUserName(JSonUtils.getString(data, "user_name"));
		model.setNewNumData(JSonUtils.getString(data, "alert_new_date"));
		JSONArray array = JSonUtils.getJSonArray(data, "shop_goods");
		for(int i = 0; i < array.size(); i++) {
			JSONObject object = (JSONObject)array.get(i);
			ShopGoods shopGoods = new ShopGoods();
			shopGoods.isDoota = JSonUtils.getInt(object, "is_doota");
			shopGoods.pic     = JSonUtils.getString(object, "pic");
			shopGoods.twitterId = JSonUtils.getString(object, "twitter_id");
			model.shopGoodLists.add(shopGoods);
		}
		return model;
	}
	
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
	 * The boxed Boolean is unboxed on assignment, so null must not be passed.
	 */
	public void setAttention(Boolean is_attention) {
		this.isAttention = is_attention;
	}
	
	public boolean getAttention() {
		return this.isAttention;
	}

	public void setUserName(String name) {
		this.userName = name;
	}
	
	public void setImageUrl(String ImagerUrl) {
		this.shopFaceImage = ImagerUrl;
	}
	
	public String getImageUrl() {
		return this.shopFaceImage;
	}
	
	
	public void setNewNumData(String num) {
		this.newNumData = num;
	}
	
	public String getNewNumData() {
		return this.newNumData;
	}
	
	public String getShopName() {
		return shopName;
	}

	/**
	 * Private, so the name can only be set through builder.
	 */
	private void setShopName(String name) {
		shopName = name;
	}
	
	public int getNewNum() {
		return this.new_num;
	}
	
	public void setNewNum(int num) {
		this.new_num = num;
	}

	public String getShopId() {
		return shopId;
	}

	public void setShopId(String shopId) {
		this.shopId = shopId;
	}
	
	public List<ShopGoods> getShopGoodLists() {
		return shopGoodLists;
	}
	
	/**
	 * Two models match when their shopId strings are equal, whatever the other fields hold, so
	 * List.contains and remove find a shop by id; the argument must be a FocusShopModel.
	 */
	@Override
	public boolean equals(Object o){
		FocusShopModel sim = (FocusShopModel) o;
		return sim.shopId.equals(shopId);
	}
}
