/*
 * Holds one line item of an order, read from a JSON object by builder. Each string field copies
 * the key of the same name, except price, which comes from "goods_activity_price". is_cosmetic is
 * true only for the string "1". Color and size come from the first two entries of the "prop"
 * array.
 */
package com.valnorix.hd.doota.order.model;

import com.valnorix.hd.utils.JSonUtils;

import java.io.Serializable;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OrderGoods implements Serializable {
	public String sid;
	public String mid;
	public String twitter_id;
	public String goods_id; 
	public String price; //价格
	public String amount;
	public String ctime;
	public String goods_title;
	public String goods_img;
	public String goods_url;
	public String b_pic_url; // 原商品图
	public String refund_id; // 如果该订单存在售后服务，则售后服务的id
	public String refund_status_text; //退货状态显示文案
	public String refund_button_text; //退货按钮显示文案
	public String refund_url; //退货链接
	/**
	 * Boxed but initialised to false, so it is not null after construction unless set so.
	 */
	public Boolean is_cosmetic = false; //是否是化妆品
	public String article_id; // 动态的id
	
	public String size_pre;
	public String size_value;
	public String color_pre;
	public String color_value;

	/**
	 * Returns null for a null object.
	 */
	public static OrderGoods builder(JSONObject jsonobject) {
		if (jsonobject == null) {
			return null;
		}
		OrderGoods orderGood = new OrderGoods();
		orderGood.sid = JSonUtils.getString(jsonobject, "sid");
		orderGood.mid = JSonUtils.getString(jsonobject, "mid");
		orderGood.twitter_id = JSonUtils.getString(jsonobject, "twitter_id");
		orderGood.goods_id = JSonUtils.getString(jsonobject, "goods_id");
		orderGood.price = JSonUtils.getString(jsonobject, "goods_activity_price");
		orderGood.amount = JSonUtils.getString(jsonobject, "amount");
		orderGood.ctime = JSonUtils.getString(jsonobject, "ctime");
		orderGood.goods_title = JSonUtils.getString(jsonobject, "goods_title");
		orderGood.goods_img = JSonUtils.getString(jsonobject, "goods_img");
		orderGood.goods_url = JSonUtils.getString(jsonobject, "goods_url");
		orderGood.b_pic_url = JSonUtils.getString(jsonobject, "b_pic_url");
		orderGood.refund_id = JSonUtils.getString(jsonobject, "refund_id");
		orderGood.refund_status_text = JSonUtils.getString(jsonobject, "refund_status_text");
		orderGood.refund_button_text = JSonUtils.getString(jsonobject, "refund_button_text");
		orderGood.refund_url = JSonUtils.getString(jsonobject, "refund_url");
        String iscosmeticString = JSonUtils.getString(jsonobject, "is_cosmetic");
        if ("1".equals(iscosmeticString)) {
        	orderGood.is_cosmetic = true;
        }
        orderGood.article_id = JSonUtils.getString(jsonobject, "article_id");
        
        // 第一项为颜色，第二项为尺码
        JSONArray array = JSonUtils.getJSonArray(jsonobject, "prop");
        // Color and size are filled only when "prop" has at least two entries; with one entry all
        // four fields stay null, and entries past the second are ignored. Each entry supplies a
        // "name" label and a "value".
        if(array!=null && array.size()>1){
        	JSONObject json = (JSONObject)array.get(0);
        	orderGood.color_pre = JSonUtils.getString(json, "name");
        	orderGood.color_value = JSonUtils.getString(json, "value");
        	json = (JSONObject)array.get(1);
        	orderGood.size_pre = JSonUtils.getString(json, "name");
        	orderGood.size_value = JSonUtils.getString(json, "value");
        }
        
		return orderGood;
	}
}
