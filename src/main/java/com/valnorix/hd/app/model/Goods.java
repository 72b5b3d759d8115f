/*
 * Maps a json-simple object onto four goods fields (id, title, price and URL) through the builder.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import org.json.simple.JSONObject;

public class Goods {
	public String goods_id = null;
	public String goods_title = null;

	public String goods_price = "";

	public String goods_url = null;

	/**
	 * Private, so instances come only from builder.
	 */
	private Goods() {
	}

	public static Goods builder(JSONObject jobj) {
		// A null object yields null rather than an empty Goods.
		if (jobj == null) {
			return null;
		}

		Goods goods = new Goods();

		goods.goods_id = JSonUtils.getString(jobj, "goods_id");

		goods.goods_title = JSonUtils.getString(jobj, "goods_title");

		goods.goods_price = JSonUtils.getString(jobj, "goods_price");

		goods.goods_url = JSonUtils.getString(jobj, "goods_url");

		return goods;
	}
}
