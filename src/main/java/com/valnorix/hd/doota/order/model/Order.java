/*
 * Builds order models from parsed server JSON. The list builder reads the object under a
 * caller-chosen key, walks its "data" array, and turns each element into an Order through the
 * single-object builder. That builder in turn delegates to OrderInfo, OrderGoods and AddressInfo
 * for the "order", "goods" and "address" parts. The top-level "r" value is copied onto every Order
 * built from one response. The nested classes hold discount entries read from their own JSON
 * objects.
 */
package com.valnorix.hd.doota.order.model;

import com.valnorix.hd.doota.address.model.AddressInfo;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class Order {
	public OrderInfo orderInfo;// 订单信息
	public ArrayList<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();// 商品列表
	public AddressInfo addressInfo;// 地址信息
	public String r;
	
	/**
	 * Private, so instances come only from builder.
	 */
	private Order() {

	}

	/**
	 * Returns null for a null object; otherwise each element of "goods" becomes one OrderGoods,
	 * kept in array order.
	 */
	public static Order builder(JSONObject json) {
		if (json != null) {
			Order order = new Order();
			order.orderInfo = OrderInfo.builder(JSonUtils.getJSonObject(json, "order"));
			JSONArray goodsJsonArray = JSonUtils.getJSonArray(json, "goods");
			for (int i = 0; i < goodsJsonArray.size(); i++) {
				OrderGoods orderGoods = OrderGoods.builder((JSONObject) goodsJsonArray.get(i));
				order.orderGoodsList.add(orderGoods);
			}
			order.addressInfo = AddressInfo.builder(JSonUtils.getJSonObject(json, "address"));
			return order;
		}
		return null;
	}
	
	/**
	 * Returns an empty list rather than null when the key or the inner "data" array is missing.
	 * For example, with data "list" and {"r":"t1","list":{"data":[{...},{...}]}}, the result holds
	 * two Orders, each with r equal to "t1".
	 */
	public static List<Order> builder(String jsonStr, String data) {
		List<Order> list = new ArrayList<Order>();
		JSONObject obj = (JSONObject) JSONValue.parse(jsonStr);
		JSONObject object1 = JSonUtils.getJSonObject(obj, data);
		if (object1 != null) {
			if (obj.containsKey(data)) {
				JSONArray array = JSonUtils.getJSonArray(object1, "data");
				String rValue = JSonUtils.getString(obj, "r");
				if (array != null) {
					for (Object o : array) {
						JSONObject object = (JSONObject) o;
						Order order = Order.builder(object);
						if (order != null) {
							order.r = rValue;
							list.add(order);
						}
					}
					return list;
				}
			}
		}

		return list;
	}
	
	/**
	 * 优惠的类型
	 *
	 */
	public static class OrderFavorable {
		public String word;
		public int type;

		public static OrderFavorable builder(JSONObject json) {
			if (json == null) {
				return null;
			}

			OrderFavorable orderFavorable = new OrderFavorable();

			// A missing type is stored as -1.
			orderFavorable.type = JSonUtils.getIntDefault(json, "type", -1);
			orderFavorable.word = JSonUtils.getString(json, "word");

			return orderFavorable;
		}
	}
	
	public static class OrderPrivilege {
		// 优惠名称
		public String title;//满200减20
		// 优惠名称
		public String choise_title;//（满200即减）
		// 优惠是否使用
		public boolean is_check;// 1-使用 0-不使用
		// 优惠劵价格
		public String price_show;
	}

	public static class OrderPromotion extends OrderPrivilege {
		// 促销活动id
		public String item_id;

		/**
		 * is_check becomes true only for the exact string "1"; any other value or a missing key
		 * leaves it false. The JSON key "list_title" fills choise_title.
		 */
		public static OrderPromotion builder(JSONObject jsonObject) {
			if (jsonObject != null) {
				OrderPromotion promotion = new OrderPromotion();
				promotion.item_id = JSonUtils.getString(jsonObject, "item_id");
				promotion.title = JSonUtils.getString(jsonObject, "title");
				promotion.choise_title = JSonUtils.getString(jsonObject, "list_title");
				promotion.price_show = JSonUtils.getString(jsonObject, "price_show");
				String checkFlag = JSonUtils.getString(jsonObject, "is_check");
				if ("1".equals(checkFlag)) {
					promotion.is_check = true;
				}
				return promotion;
			} else {
				return null;
			}
		}
	}

	public static class OrderCoupon extends OrderPrivilege {
		// 优惠券id
		public String coupon_id;
		// 优惠券来源
		public String credit;

		/**
		 * Same mapping as OrderPromotion, with coupon_id and credit in place of item_id.
		 */
		public static OrderCoupon builder(JSONObject jsonObject) {
			if (jsonObject != null) {
				OrderCoupon coupon = new OrderCoupon();
				coupon.coupon_id = JSonUtils.getString(jsonObject, "coupon_id");
				coupon.title = JSonUtils.getString(jsonObject, "title");
				coupon.choise_title = JSonUtils.getString(jsonObject, "list_title");
				coupon.credit = JSonUtils.getString(jsonObject, "credit");
				coupon.price_show = JSonUtils.getString(jsonObject, "price_show");
				String checkFlag = JSonUtils.getString(jsonObject, "is_check");
				if ("1".equals(checkFlag)) {
					coupon.is_check = true;
				}
				return coupon;
			} else {
				return null;
			}
		}
	}
}
