/*
 * Holds one shop's part of an order and can be filled in three ways. The static builder creates a
 * new instance from a shop JSON object. parseDataByJSONObject fills an existing instance from the
 * same kind of object and also reads shop_url, the USD total, "tax" and "currency".
 * parseDataByOrder copies values from an already parsed Order. Both JSON paths build the goods
 * list and derive priceParam and sid from each good's sid and price. orderType is accepted by both
 * JSON paths but is not read in this class, and subclasses override the two parse methods.
 */
package com.valnorix.hd.doota.order.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 单个店铺（包含多商品的）
 */
public class OrderShopInfo{

	public String shop_id;//店铺id
	public String shop_name;//店铺名称
	public String total_price;//该店铺总价
	public String goods_total_price;//店铺的商品总价
	public String freight;//运费
	public ArrayList<OrderGoods> orderGoodsList = new ArrayList<OrderGoods>();//订单商品列表

	/**
	 * Holds "sid_price" pairs joined by "|"; for example, goods (sid 11, price 9.9) and (sid 12,
	 * price 5) give "11_9.9|12_5".
	 */
	public String priceParam;
	public String order_id = "";
	public boolean im_switch;//im开关
	public String im_channel;//im渠道
	@SerializedName("service_type")
	public String service_type;//服务类型
	public String seller_nickname;//卖家昵称
	public String seller_uid;//卖家uid
	public String im_url;//客服链接
	public String shop_url = "";//店铺连接
	public String phone;//电话
	public String qq;//qq
	public String shop_coupon;//店铺优惠券
	public String r;
	/**
	 * Holds the goods' sids joined by "_", so the same two goods give "11_12".
	 */
	public String sid;//库存sid
	public String twitter_id;//twitterid
	public String comment;
	/**
	 * total_price_usd, tariff and exchange_rate stay "" when the object comes from builder, which
	 * never reads them.
	 */
	public String total_price_usd = "";
	public String tariff = "";//关税
	public String exchange_rate = "";//汇率

	/**
	 * Returns the joined sid string, not a single good's sid.
	 */
	public String getSiD() {
		return sid;
	}

	/**
	 * Reads only the core shop fields and goods. shop_url, total_price_usd, tariff and
	 * exchange_rate keep their field defaults, and order_id stays "".
	 */
	public static OrderShopInfo builder(JSONObject jsonObject,int orderType){
		if(jsonObject != null){
			OrderShopInfo orderShop = new OrderShopInfo();

			orderShop.shop_id = JSonUtils.getString(jsonObject, "shop_id");
			orderShop.shop_name = JSonUtils.getString(jsonObject, "shop_name");
			orderShop.total_price = JSonUtils.getString(jsonObject, "total_price");
			orderShop.goods_total_price = JSonUtils.getString(jsonObject, "goods_total_price");
			orderShop.freight = JSonUtils.getString(jsonObject, "freight");

			String im_switch = JSonUtils.getString(jsonObject, "im_switch");
			orderShop.im_channel = JSonUtils.getString(jsonObject, "im_channel");
			orderShop.service_type = JSonUtils.getString(jsonObject, "service_type");
			// Only the exact string "1" turns im_switch on; a missing key or any other value
			// leaves it false.
			if("1".equals(im_switch)){
				orderShop.im_switch = true;
			}
			orderShop.seller_nickname = JSonUtils.getString(jsonObject, "seller_nickname");
			orderShop.im_url = JSonUtils.getString(jsonObject, "im_url");

			JSONArray jsonArray = JSonUtils.getJSonArray(jsonObject, "goods");

			StringBuffer sb = new StringBuffer();
			StringBuffer sidBuffer = new StringBuffer();
			for(int i=0;i<jsonArray.size(); i++){
				OrderGoods orderGoods = OrderGoods.builder((JSONObject)jsonArray.get(i));
				orderShop.orderGoodsList.add(orderGoods);

				// Each good adds "sid_price|" to sb and "sid_" to sidBuffer, and the last
				// character of each is cut off below.
				sb.append(orderGoods.sid).append("_").append(orderGoods.price).append("|");
				sidBuffer.append(orderGoods.sid + "_");
			}
			// Trimming the trailing separator; with an empty goods list both strings stay empty.
			orderShop.priceParam = sb.substring(0, Math.max(0, sb.length() - 1));
			orderShop.sid = sidBuffer.substring(0, Math.max(0, sidBuffer.length() - 1));
			return orderShop;
		}
		return null;
	}

	/**
	 * Fills this instance in place. Goods are appended to the existing list, so a second call on
	 * the same instance repeats them. im_switch is only ever set to true here and never reset to
	 * false.
	 */
	public void parseDataByJSONObject(JSONObject jsonObject, int orderType) {
		if(jsonObject != null){
			shop_id = JSonUtils.getString(jsonObject, "shop_id");
			shop_name = JSonUtils.getString(jsonObject, "shop_name");
			total_price = JSonUtils.getString(jsonObject, "total_price");
			goods_total_price = JSonUtils.getString(jsonObject, "goods_total_price");
			freight = JSonUtils.getString(jsonObject, "freight");

			String im_switch = JSonUtils.getString(jsonObject, "im_switch");
			if("1".equals(im_switch)){
				this.im_switch = true;
			}
			im_channel = JSonUtils.getString(jsonObject, "im_channel");
			service_type = JSonUtils.getString(jsonObject, "service_type");
			seller_nickname = JSonUtils.getString(jsonObject, "seller_nickname");
			im_url = JSonUtils.getString(jsonObject, "im_url");

			JSONArray jsonArray = JSonUtils.getJSonArray(jsonObject, "goods");

			StringBuffer sb = new StringBuffer();
			StringBuffer sidBuffer = new StringBuffer();
			for(int i=0;i<jsonArray.size(); i++){
				OrderGoods orderGoods = OrderGoods.builder((JSONObject)jsonArray.get(i));
				orderGoodsList.add(orderGoods);

				sb.append(orderGoods.sid).append("_").append(orderGoods.price).append("|");
				sidBuffer.append(orderGoods.sid + "_");
			}
			priceParam = sb.substring(0, Math.max(0, sb.length() - 1));
			sid = sidBuffer.substring(0, Math.max(0, sidBuffer.length() - 1));

			shop_url = JSonUtils.getString(jsonObject, "shop_url");

			total_price_usd = JSonUtils.getString(jsonObject, "total_price_usd");
			// The JSON keys differ from the field names: "tax" fills tariff and "currency" fills
			// exchange_rate.
			tariff = JSonUtils.getString(jsonObject, "tax");//关税
			exchange_rate = JSonUtils.getString(jsonObject, "currency");//汇率
		}
	}

	/**
	 * Needs order and order.orderInfo to be non-null. orderGoodsList becomes the same list object
	 * as order.orderGoodsList, so a change through either is seen by both. priceParam and sid are
	 * not recomputed here. goods_total_price is taken from orderInfo.goods_price.
	 */
	public void parseDataByOrder(Order order) {

		shop_id = order.orderInfo.shop_id;
		orderGoodsList = order.orderGoodsList;
		shop_name = order.orderInfo.shop_name;
		freight = order.orderInfo.freight;
		total_price = order.orderInfo.total_price;
		qq = order.orderInfo.qq;
		phone = order.orderInfo.phone;
		shop_coupon = order.orderInfo.shop_coupon;
		im_switch = order.orderInfo.im_switch;
		seller_uid = order.orderInfo.seller_uid;
		seller_nickname = order.orderInfo.seller_nickname;
		im_url = order.orderInfo.im_url;
		goods_total_price = order.orderInfo.goods_price;
		r = order.r;
		order_id = order.orderInfo.order_id;
		service_type = order.orderInfo.service_type;
		im_channel = order.orderInfo.im_channel;
		comment = order.orderInfo.comment;
		total_price_usd = order.orderInfo.total_price_usd;
		tariff = order.orderInfo.tariff;//关税
		exchange_rate = order.orderInfo.exchange_rate;//汇率
		shop_url = order.orderInfo.shop_url;
	}

}
