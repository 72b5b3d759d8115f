/*
 * Parses stock entries from json-simple, either one object or an array of them; each entry holds
 * an attribute string, a price and a stock count. Entries with no stock are marked.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class GoodsStockPropModel {
	/** 属性 */
	public String stock_prop;
	
	/** 价格 */
	public String price;
	
	/**  该属性的库存数，如果stock_number=0，说明库存为：0 */
	public int stock_number;

	/**  该属性是否无货 */
	public boolean noStock;

	/**
	 * Private, so instances come only from the builders.
	 */
	private GoodsStockPropModel() {
	}

	/**
	 * 解析商品库存属性
	 * 
	 * @param jobj
	 * @return
	 */
	public static GoodsStockPropModel builder(JSONObject jobj) {
		if (jobj == null) {
			return null;
		}

		GoodsStockPropModel colorStock = new GoodsStockPropModel();
		colorStock.stock_prop = JSonUtils.getString(jobj, "stock_prop");
		colorStock.price = JSonUtils.getString(jobj, "price");
		colorStock.stock_number = JSonUtils.getInt(jobj, "stock_number");
		// Here any count at or below zero sets noStock, e.g. both -1 and 0.
		if(colorStock.stock_number<=0){
			colorStock.noStock = true;
		}

		return colorStock;
	}

	/**
	 * 批量解析模型库存属性
	 * 
	 * @param jsA
	 * @return
	 */
	public static ArrayList<GoodsStockPropModel> builder(JSONArray jsA) {
		// A null array yields null; otherwise there is one entry per element, in order.
		if (jsA == null) {
			return null;
		}

		ArrayList<GoodsStockPropModel> list = new ArrayList<GoodsStockPropModel>();

		for (int i = 0; i < jsA.size(); i++) {
			JSONObject jobj = (JSONObject) jsA.get(i);

			GoodsStockPropModel colorStock = new GoodsStockPropModel();
			colorStock.stock_prop = JSonUtils.getString(jobj, "stock_prop");
			colorStock.price = JSonUtils.getString(jobj, "price");
			colorStock.stock_number = JSonUtils.getInt(jobj, "stock_number");
			// This overload sets noStock only for a count of exactly 0, so a count of -1 leaves it
			// false.
			if (colorStock.stock_number == 0) {
				colorStock.noStock = true;
			}

			list.add(colorStock);
		}
		return list;
	}
}
