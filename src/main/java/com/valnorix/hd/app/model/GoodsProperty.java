/*
 * Parses one goods attribute from json-simple: its name, its display flag, its option names,
 * per-option stock lists and colour images. builder parses a single object. The two builderList
 * overloads apply builder to each element of an array, given either directly or under a data key,
 * and always return a list.
 */
package com.valnorix.hd.app.model;

import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * 商品属性
 * 
 * @ClassName: GoodsProperty
 * @Description: 商品属性
 * 
 */
public class GoodsProperty {
	/** 属性名称 */
	public String name;

	/** 属性列表 */
	public ArrayList<String> propertyList = new ArrayList<String>();
	
	/** 商品属性 */
	public ArrayList<ArrayList<GoodsStockPropModel>> goodsStockPropList = new ArrayList<ArrayList<GoodsStockPropModel>>();
	
	/**  是否显示属性 */
	public boolean is_show = true;
	
	/**  一般以颜色为属性是，颜色对应的图片列表 */
	public List<String> colorImagesList = new ArrayList<String>();

	/**
	 * Private, so instances come only from builder.
	 */
	private GoodsProperty() {
	}

	/**
	 * 解析商品属性
	 * 
	 * @param jobj
	 * @return
	 */
	public static GoodsProperty builder(JSONObject jobj) {
		if (jobj != null) {
			GoodsProperty property = new GoodsProperty();

			property.name = JSonUtils.getString(jobj, "name");
			// is_show stays true unless the value is exactly the string "0"; any other value
			// leaves it true.
			String isShow = JSonUtils.getString(jobj, "is_show");
			
			if("0".equals(isShow)){
				property.is_show = false;
			}

			JSONArray propertyJsonArray = JSonUtils.getJSonArray(jobj, "value");
			String propertyName;
			// Entries of value may be objects, whose name field is taken, or bare strings. Any
			// other type fails the String cast.
			for (int i = 0; i < propertyJsonArray.size(); i++) {
				if (propertyJsonArray.get(i) instanceof JSONObject) {
					propertyName = (String) ((JSONObject) propertyJsonArray.get(i)).get("name");
				} else {
					propertyName = (String) propertyJsonArray.get(i);
				}
				property.propertyList.add(propertyName);
			}

			JSONArray stockPropertyJsonArray = JSonUtils .getJSonArray(jobj, "stock");
			// Each stock element is itself an array of stock objects, so goodsStockPropList holds
			// one inner list per element, in order. A null element adds a null inner list.
			for (int i = 0; i < stockPropertyJsonArray.size(); i++) {
				ArrayList<GoodsStockPropModel> itemList = GoodsStockPropModel  .builder((JSONArray) stockPropertyJsonArray.get(i));
				property.goodsStockPropList.add(itemList);
			}
			
			JSONArray colorImagesJsonArray = JSonUtils.getJSonArray(jobj, "color_image");

			// Each color_image entry must be a string, or the cast fails.
			for (int i = 0; i < colorImagesJsonArray.size(); i++) {
				String url = (String) colorImagesJsonArray.get(i);
				property.colorImagesList.add(url);
			}

			return property;
		}
		return null;
	}

	/**
	 * 批量解析
	 * 
	 * @param jsO
	 * @return
	 */
	public static List<GoodsProperty> builderList(JSONObject jsO) {
		// Returns an empty list, never null, when the object is null, lacks data, or data yields
		// no array.
		List<GoodsProperty> pList = new ArrayList<GoodsProperty>();
		if (jsO != null && jsO.containsKey("data")) {
			JSONArray jsA = JSonUtils.getJSonArray(jsO, "data");
			if (jsA != null) {
				for (Object obj : jsA) {
					JSONObject json = (JSONObject) obj;
					GoodsProperty p = GoodsProperty.builder(json);
					// builder returns null only for null elements, and those are skipped here.
					if (p != null) {
						pList.add(p);
					}
				}
			}
		}
		return pList;
	}

	
	/**
	 * Works like the object overload but takes the array directly, and also returns an empty list
	 * for null.
	 */
	public static List<GoodsProperty> builderList(JSONArray jsA) {
		List<GoodsProperty> pList = new ArrayList<GoodsProperty>();
		if (jsA != null) {
			for (Object obj : jsA) {
				JSONObject json = (JSONObject) obj;
				GoodsProperty p = GoodsProperty.builder(json);
				if (p != null) {
					pList.add(p);
				}
			}
		}
		return pList;
	}
}
