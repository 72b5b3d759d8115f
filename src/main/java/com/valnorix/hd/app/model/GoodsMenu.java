/*
 * Serializable menu entry built from a json-simple object: the picture URL comes from the pic key,
 * alongside a title, a method and a nested params object, all exposed through getters.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.io.Serializable;

import org.json.simple.JSONObject;

/**
 * 商品菜单信息
 * */
public class GoodsMenu implements Serializable{

	/**
	 * An explicit serialVersionUID keeps serialized forms compatible while the class shape stays
	 * the same.
	 */
	private static final long serialVersionUID = 1L;

	public String pictureUrl;
	
	public String title;
	
	public String method;
	
	public JSONObject params;
	
	

	public JSONObject getParams() {
		return params;
	}

	public String getPictureUrl() {
		return pictureUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getMethod() {
		return method;
	}

	public static GoodsMenu builder(JSONObject jobj) {
		// A null object yields null rather than an empty menu.
		if (jobj == null) {
			return null;
		}

		GoodsMenu goodsMenu = new GoodsMenu();

		goodsMenu.pictureUrl = JSonUtils.getString(jobj, "pic");
		goodsMenu.title = JSonUtils.getString(jobj, "title");
		goodsMenu.method = JSonUtils.getString(jobj, "method");
		goodsMenu.params = JSonUtils.getJSonObject(jobj,"params");

		return goodsMenu;
	}
	
	
}
