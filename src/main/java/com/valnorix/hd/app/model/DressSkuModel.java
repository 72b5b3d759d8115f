/*
 * Holds the purchasable variants of an outfit together with each variant's selection state.
 * builder parses the reply through JSonUtils into one DressSku per item, treats the first stock
 * group as color and the second as size, sums the stock, and preselects any group with a single
 * value. Callers then change the selection fields on each DressSku. getSelectedGoodsProperty reads
 * that state back for the checked SKUs as parallel arrays, so builder must run before it.
 */
package com.valnorix.hd.app.model;

import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.utils.JSonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class DressSkuModel {	
	
	public class DressSku{
		@SerializedName("twitter_id")
		public String twitter_id;
		@SerializedName("twitter_goods_id")
		public String twitter_goods_id;
		@SerializedName("twitter_author_uid")
		public String twitter_author_uid;
		@SerializedName("price")
		public String price;
		public String price_max;
		@SerializedName("original_price")
		public String original_price;
		public String selected_price;
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("goods_image")
		public String goods_image;
		@SerializedName("stock")
		public List<GoodsProperty> stock;
		public GoodsProperty colorProperty;
		public GoodsProperty sizeProperty;
		public int maxCount;
		public int repertory;
		public boolean isChecked = true;
		public int count = 1;
		public String color = "";
		public String size = "";
		/**
		 * -1 means no choice. builder sets 0 when a group has exactly one value.
		 */
		public int colorSelectPosition = -1;
		public int sizeSelectPosition = -1;
		public ArrayList<String> colorList = new ArrayList<String>();
		public ArrayList<String> sizeList = new ArrayList<String>();
		public ArrayList<GoodsStockPropModel> goodsColorStockList = new ArrayList<GoodsStockPropModel>();
		public ArrayList<GoodsStockPropModel> goodsSizeStockList = new ArrayList<GoodsStockPropModel>();

	}

	@SerializedName("r")
	public String r;
	@SerializedName("data")
	public List<DressSku> data;
	
	/**
	 * Replaces data with a new list on every call, so any earlier selection state is discarded.
	 */
	public void builder(String result){
		JSONObject root = JSonUtils.getJSONObject(result);
		r = JSonUtils.getString(root, "r");
		JSONArray dataArray = JSonUtils.getJSonArray(root, "data");
		data = new ArrayList<DressSkuModel.DressSku>();
		for (Object item2 : dataArray) {			
			JSONObject item = (JSONObject)item2;
			DressSku ds = new DressSku();
			ds.twitter_id = JSonUtils.getString(item, "twitter_id");
			ds.twitter_goods_id = JSonUtils.getString(item, "twitter_goods_id");
			ds.twitter_author_uid = JSonUtils.getString(item, "twitter_author_uid");
			ds.price = JSonUtils.getString(item, "price");
			ds.price_max = JSonUtils.getString(item, "price_max");
			ds.original_price = JSonUtils.getString(item, "original_price");
			ds.goods_title = JSonUtils.getString(item, "goods_title");
			ds.goods_image = JSonUtils.getString(item, "goods_image");
			// The displayed price starts at the base price.
			ds.selected_price = ds.price;
			JSONArray stock = JSonUtils.getJSonArray(item, "stock");
			if (stock != null) {
				ds.stock = GoodsProperty.builderList(stock);
				// The first stock group becomes the color dimension. With an empty stock array,
				// colorProperty stays null and colorList stays the empty default.
				if (ds.stock.size() > 0) {
					ds.colorProperty = ds.stock.get(0);
					ds.colorList  = ds.colorProperty.propertyList;
				}
				if (ds.stock.size() > 1) {
					ds.sizeProperty = ds.stock.get(1);
					ds.sizeList = ds.sizeProperty.propertyList;
				}else {
					// With fewer than two groups there is no size choice, so size is fixed to "-";
					// getSelectedGoodsProperty then sends "__-" for such a SKU.
					ds.size = "-";
				}
				
				// The total is reset, then summed below from every stock_number in every list
				// under the color group. For example, lists [[3, 2], [4]] give 9, and with no
				// color group the total stays 0.
				ds.repertory = 0;
				
				// 总数
				ArrayList<ArrayList<GoodsStockPropModel>> tempDataList = ds.colorProperty != null ? ds.colorProperty.goodsStockPropList : new ArrayList<ArrayList<GoodsStockPropModel>>();
				for (ArrayList<GoodsStockPropModel> tempList:tempDataList) {
					for(GoodsStockPropModel prop : tempList) {
						ds.repertory += prop.stock_number;
					}
				}
				//颜色
				if (ds.colorList.size() == 1) {// 颜色值
					// With only one color, that color is chosen up front at position 0, and its
					// first stock list becomes the size stock list.
					ds.color = ds.colorList.get(0);
					ds.colorSelectPosition = 0;
					if(ds.colorProperty.goodsStockPropList.size() > 0) {//根据这个颜色获取下面所有的尺码
						ds.goodsSizeStockList = ds.colorProperty.goodsStockPropList.get(0);
					}
				}
				//尺码
				if (ds.sizeList.size() == 1) {// 尺码值
					// Mirrors the color case. sizeList can hold one entry only after it was taken
					// from sizeProperty, so sizeProperty is non-null here.
					ds.size = ds.sizeList.get(0);
					ds.sizeSelectPosition = 0;
					if(ds.sizeProperty.goodsStockPropList.size() > 0) {//根据这个尺码获取下面所有的颜色
						ds.goodsColorStockList = ds.sizeProperty.goodsStockPropList.get(0);
					}
				}
			}
			// Every array item adds one SKU, whether or not it had a stock array.
			data.add(ds);
		}
	}
	/**
	 * 得到选中的SKU的总的组合
	 * @return List<String[]>
	 */
	public List<String[]> getSelectedGoodsProperty(){
		// Returns five parallel arrays in this order: goods ids, attach ids, counts, colors,
		// sizes. Index i in each array describes the same checked SKU. A first pass counts the
		// checked SKUs to size the arrays and a second pass fills them, so with none checked all
		// five arrays are empty.
		List<String[]> infosList = new ArrayList<String[]>();
		int size = 0;
		for (int i = 0; i < data.size(); i++) {
			DressSku itemDs = data.get(i);
			if (itemDs.isChecked) {//有选中的结果
				size += 1;
			}
		}
		String[] goods_id = new String[size];//sku商品id
		String[] attach_id = new String[size];//sku大组件id
		String[] amount = new String[size];//选中的商品数量
		String[] color = new String[size];//商品属性
		String[] size_number = new String[size];//商品属性
		int index = 0;
		for (int i = 0; i < data.size(); i++) {
			DressSku itemDs = data.get(i);
			if (itemDs.isChecked && index < size) {//有选中的结果
				goods_id[index] = itemDs.twitter_goods_id;
				attach_id[index] = itemDs.twitter_id;
				// Counts become text, so 2 becomes "2".
				amount[index] = itemDs.count + "";
				// Joins the group name and the choice with two underscores; group "Color" with
				// choice "red" gives "Color__red".
				color[index] = (itemDs.colorProperty != null ? itemDs.colorProperty.name : "") +"__" + itemDs.color;
				// sizeProperty is null for SKUs without a size group, so the name part is empty for
				// them.
				size_number[index] = (itemDs.sizeProperty != null ? itemDs.sizeProperty.name : "") +"__" + itemDs.size;
				index += 1;
			}
		}
		infosList.add(goods_id);
		infosList.add(attach_id);
		infosList.add(amount);
		infosList.add(color);
		infosList.add(size_number);
		return infosList;
	}
	
}
