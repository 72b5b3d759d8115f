/*
 * Gson-mapped model of a shopping cart response: a Data body holds a list of shops, and each shop
 * holds goods, campaign notes and coupon info. Selection state lives on each Goods in isSelect,
 * and the Data and ShopItem methods roll it up: they select, count, check whether everything is
 * selected, and sum prices by either amount or ajust_amount. A Goods is usable only when it is on
 * shelf and has enough stock, and several methods can skip unusable goods. Goods also customises
 * Java serialization so that its promote array is written as JSON text.
 */
package com.valnorix.hd.shoppingcart.model;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.doota.coupon.model.Coupon;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class CarList implements Serializable {
    @SerializedName("r")
    public String r;
    @SerializedName("data")
    public Data data;
    
   
    /**
     * Coupon details for one shop, reached through ShopItem.coupon_info; it is static, unlike Data
     * and ShopItem, so it can be created without a CarList instance.
     */
    public static class CouponInfo implements Serializable{
    	@SerializedName("text")
    	public String text;
    	@SerializedName("remark")
    	public String remark;
    	@SerializedName("title")
    	public String title;
    	@SerializedName("coupon_applys")
    	public List<Coupon> coupon_applys;
    	@SerializedName("prefix")
    	public String prefix;
	    @SerializedName("type")
	    public int type;
    }
	/**
	 * Cart body; every aggregate below walks info shop by shop and delegates to the ShopItem
	 * methods.
	 */
	public class Data implements Serializable {
		public double getTotalPrice(boolean byAjustAmout) {
			double total_price = 0;
			// A null info gives 0.0.
			if (info != null) {
				for (ShopItem shop_item : info) {
					total_price+=shop_item.getTotalPrice(byAjustAmout);
				}
				
			}
			// The unrounded shop totals are summed and then rounded once, half up, to two places:
			// 19.9 × 3 is about 59.699999 as a double and is returned as 59.7.
			return new BigDecimal(total_price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		
		/**
		 * 获取当前购物车选中的件数
		 * @return
		 */
		public int getSelectedNum() {
			int num = 0;
			// Counts selected goods as entries, disabled ones included, not as quantities: one
			// selected line with amount 3 adds 1.
			for(ShopItem shop: info) {
				num+=shop.getSelectGoods().size();
			}
			return num;
		}
		
		/**
		 * 全选购物车中所有店铺下的商品
		 * @param selected
		 * @param include_disable_goods
		 */
		public void selectAll (boolean selected, boolean include_disable_goods) {
			if (info != null) {
				for (ShopItem shop_item : info) {
					// Each shop gets the same flags; with include_disable_goods false, unusable
					// goods keep whatever selection they had.
					shop_item.selectAll(selected, include_disable_goods);
				}
			}
		}
		
		/**
		 * 获取当前商品的原价
		 * @param byAdjustAmount
		 * @return
		 */
		public double getTotalOriginPrice (boolean byAdjustAmount) {
			double total_price = 0;
			if (info != null) {
				for (ShopItem shop_item : info) {
					total_price += shop_item.getTotalOriginPrice(byAdjustAmount);
				}
			}
			// Rounded the same way as getTotalPrice, but built from goods_price_origial.
			return new BigDecimal(total_price).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
		}
		
		public boolean isSelectAll(boolean include_disable_goods) {
			// True only when every shop counts as selected; a null or empty info gives false.
			boolean isSelectAll = false;
			if (info != null) {
				if (include_disable_goods) { //包含失效商品的全选
					for (int i=0; i<info.size(); i++) {
						ShopItem shop = info.get(i);
						if (!shop.isSelected(true)) {
							break;
						}
						// This index is reached only if no earlier shop broke the loop, so
						// arriving at the last shop means every shop passed.
						if (i == info.size() - 1) {
							isSelectAll = true;
							break;
						}
					}
					return isSelectAll;
				} else { //不包含失效商品的全选
					boolean has_available_shop = false ;
					for (int i=0; i<info.size(); i++) {
						ShopItem shop = info.get(i);
						// Shops whose goods are all unusable, or that have no goods, are skipped,
						// and at least one other shop must be fully selected. Example: shop A all
						// disabled and shop B usable and fully selected gives true; shop A alone
						// gives false.
						if (!shop.allGoodsDisabled()) { //如果是不是全部失效商品,必须全部选中 + 存在有效商品才算成功
							if (!shop.isSelected(false)) { 
								break;
							} else {
								has_available_shop = true;
							}
						} 
						// A skipped last shop still reaches this check, so the result rests on the
						// shops before it.
						if (i == info.size() - 1 && has_available_shop) {
							isSelectAll = true;
							break;
						}
					}
				}
			}
			return isSelectAll;
		}
		/**
		 * 获取选中的商品在数据库中的sid
		 * @param split: 分隔符
		 * @param include_disable_goods: true:所有的选中商品; false:有效商品中选中的商品
		 * @return
		 */
		public String getSelectedSid (String split, boolean include_disable_goods) {
			StringBuffer sb = new StringBuffer();
			for (ShopItem shop_item : info) {
				for (Goods g : shop_item.goods) {
					// With include_disable_goods false, a selected but unusable item is left out.
					if ((include_disable_goods && g.isSelect) //包括失效商品在内选中的 
							|| (!include_disable_goods && g.isAble() && g.isSelect)) { //有效商品中选中的
						sb.append(g.sid + split);
					}
				}
			}
			// Each sid is followed by split, and the trailing character is then dropped: split ","
			// with sids 12 and 34 yields "12,34".
			if (sb.length() > 0) {
				sb.delete(sb.length() - 1, sb.length());
			}
			return sb.toString();
		}
		
		/**
		 * Copies each item's amount into ajust_amount, so totals by adjusted amount start equal to
		 * totals by real amount.
		 */
		public void initAjustAmount() {
			if (info != null) {
				for (ShopItem shop : info) {
					if (shop.goods != null) {
						for (Goods g : shop.goods) {
							g.ajust_amount = g.amount;
						}
					}
				}
			}
		}
		
		/**
		 * Reverse of initAjustAmount: writes ajust_amount back into amount. isEnough compares
		 * stock with amount, so this can change which goods count as usable.
		 */
		public void initAmount() {
			if (info != null) {
				for (ShopItem shop : info) {
					if (shop.goods != null) {
						for (Goods g : shop.goods) {
							g.amount = g.ajust_amount;
						}
					}
				}
			}
		}

		@SerializedName("info")
		public List<ShopItem> info;

		@SerializedName("code")
		public String code;

		@SerializedName("total_num")
		public int total_num;

		@SerializedName("msg")
		public String msg;
		
		@SerializedName("url")
		public String url;

	}

	
	/**
	 * One shop's goods plus its display fields; the total_price and count strings come from the
	 * response and the computed totals do not use them.
	 */
	public class ShopItem implements Serializable{
		/**
		 * 获取当前所有的商品是否可用
		 * @return
		 */
		public boolean allGoodsAvailable() {
			boolean all_goods_available = false;
			// Null or empty goods give false; otherwise the result is true only if the loop
			// reaches the last item without meeting an unusable one.
			if (goods != null && goods.size() != 0) {
				for (int i=0;i<goods.size();i++) {
					Goods g = goods.get(i);
					if (!g.isAble()) {
						break;
					}
					if (i == goods.size() - 1) {
						all_goods_available = true;
					}
				}
			}
			return all_goods_available;
		}
		
		/**
		 * 获取当前所有的商品是否都不可用
		 * @return
		 */
		public boolean allGoodsDisabled() {
			// Starts true, so null or empty goods count as all disabled; any usable item turns it
			// false.
			boolean all_goods_disabled = true;
			if (goods != null && goods.size() != 0) {
				for (int i=0;i<goods.size();i++) {
					Goods g = goods.get(i);
					if (g.isAble()) {
						all_goods_disabled = false;
					}
				}
			}
			return all_goods_disabled;
		}
		
		/**
		 * 获取当前店铺选中的商品
		 * @return
		 */
		public List<Goods> getSelectGoods() {
			// A new list is built on each call, so adding to or removing from it leaves goods
			// unchanged, though the Goods objects in it are the same ones.
			List<Goods> select_goods = new ArrayList<Goods>();
			if (goods != null && goods.size() != 0) {
				for (int i=0;i<goods.size();i++) {
					Goods g = goods.get(i);
					if (g.isSelect) {
						select_goods.add(g);
					}
				}
			}
			return select_goods;
		}
		
		/**
		 * 是否选中所有的商品
		 * @param include_disable_goods true:包括失效商品; false:只看有效商品
		 * @return
		 */
		public boolean isSelected(boolean include_disable_goods) {
			boolean isSelected = false;
			// Null or empty goods give false for either flag.
			if (goods != null && goods.size() != 0) {
				if (include_disable_goods) { //包含失效商品的选中
					for (int i=0;i<goods.size();i++) {
						Goods g = goods.get(i);
						if (!g.isSelect) {
							break;
						}
						if (i ==goods.size() - 1) {
							isSelected = true;
							break;
						}
					}
				} else { //不包含失效商品的选中
					boolean has_able_goods = false;
					for (int i=0;i<goods.size();i++) {
						Goods g = goods.get(i);
						// Unusable goods are ignored here: the shop counts as selected only if at
						// least one usable item exists and every usable item is selected. Example:
						// [usable selected, disabled unselected] gives true; [disabled only] gives
						// false.
						if (g.isAble()) {
							has_able_goods = true;
							if (!g.isSelect) { //有效商品必须全部选中
								break;
							}
						}
						if (i ==goods.size() - 1 && has_able_goods) { //存在有效商品
							isSelected = true;
							break;
						}
					}
				}
			}
			return isSelected;
		}

		/**
		 * 只获取选中货品的价格
		 * 
		 * @param byAjustAmout
		 *            true:调整后价格
		 * @return
		 */
		public double getTotalPrice(boolean byAjustAmout) {
			double total_price = 0;
			if (goods != null) {
				for (Goods g : goods) {
					if (g.isSelect) { //选中的商品
						// Activity price times the chosen quantity; unselected goods add nothing,
						// and Data rounds the sum later.
						total_price += g.goods_activity_price * (byAjustAmout ? g.ajust_amount : g.amount);
					}
				}
				
			}
			return total_price;
		}

		/**
		 * 获取未到活动价前的价格
		 * 
		 * @param byAdjustAmount
		 * @return
		 */
		public double getTotalOriginPrice(boolean byAdjustAmount) {
			double total_price = 0;
			if (goods != null) {
				for (Goods g : goods) {
					if (g.isSelect) { //选中的商品
						// Same as getTotalPrice, but with goods_price_origial.
						total_price += g.goods_price_origial * (byAdjustAmount ? g.ajust_amount : g.amount);
					}
				}
			}
			return total_price;
		}

		@SerializedName("goods")
		public List<Goods> goods;

		/**
		 * 全选\全不选当前店铺下的商品
		 * @param selected
		 * @param include_disable_goods true: 所有货品都操作,包括失效商品;false:有效商品全选
		 */
		public void selectAll(boolean selected, boolean include_disable_goods) {
			if (goods != null) {
				for (Goods g : goods) {
					// Unusable goods are skipped only when include_disable_goods is false.
					if (!include_disable_goods && !g.isAble()) { //当前商品失效
						continue;
					} 
					g.isSelect = selected;
				}
			}
		}

		@SerializedName("shop_name")
		public String shop_name;

		@SerializedName("shop_id")
		public String shop_id;

		@SerializedName("total_price")
		public String total_price;

		@SerializedName("freight")
		public String freight;

		@SerializedName("count")
		public String count;
		@SerializedName("campaign_info")
		public List<CampaignInfo> campaign_info;
		@SerializedName("coupon_info")
		public CouponInfo coupon_info;
	}
	
	public class CampaignInfo implements Serializable {
		@SerializedName("text")
		public String text;
		@SerializedName("type")
		public int type;
	}
	
	/**
	 * Static, so it can be created without a CarList; equality rests on goods_id and a two-entry
	 * prop list.
	 */
	public static class Goods implements Serializable {
		private void writeObject(ObjectOutputStream out) throws IOException {
			JsonArray promote = goods_promote;
			// goods_promote is set to null during defaultWriteObject, so the JsonArray object
			// itself is never written; the finally block puts it back even if writing fails.
			goods_promote = null;
			try {
				out.defaultWriteObject();
			} finally {
				goods_promote = promote;
			}
			// Written as JSON text after the default fields; readObject reads it back in this same
			// order.
			out.writeObject(promote == null ? null : promote.toString());
		}

		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			String promote = (String) in.readObject();
			// A null string restores null; any other text is parsed back into a JsonArray.
			goods_promote = promote == null ? null : new JsonParser().parse(promote).getAsJsonArray();
		}
		/**
		 * 当前商品是否正在架
		 * @return
		 */
		public boolean isOnShelf() {
			// Only the exact string "1" counts; a null shelf gives false.
			return "1".equals(shelf);
		}
		/**
		 * 是否限购
		 * @return
		 */
		public boolean isLimitGoods() {
			return limit == 1;
		}

		/**
		 * 是否足够库存
		 * 
		 * @return
		 */
		public boolean isEnough() {
			// Zero stock is never enough, even for amount 0; stock 5 covers amount 5 but not 6.
			return stock != 0 && stock >= amount;
		}

		/**
		 * 当前商品是否可用
		 * 
		 * @return
		 */
		public boolean isAble() {
			// The selection checks and getSelectedSid use this to filter out unusable goods.
			return isOnShelf() && isEnough();
		}

		/**
		 * 是否是同一个商品
		 * 
		 * @param o
		 * @return
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Goods)) {
				return false;
			}
			Goods g = (Goods) o;
			// Both goods_id values must be non-null and equal.
			if (g.goods_id == null || !g.goods_id.equals(goods_id)) {
				return false;
			}
			
			//规格相同
			if (g.prop == null || prop == null ||  g.prop.size() != prop.size() || g.prop.size() != 2) { //防止有规格为空的情况
				return false;
			} else if (g.prop.get(0).equals(prop.get(0)) 
					&& g.prop.get(1).equals(prop.get(1))) {
				return true;
			} else if (g.prop.get(0).equals(prop.get(1)) 
					&& g.prop.get(1).equals(prop.get(0))) {
				return true;
			} else {
				return false;
			}
			
		}
		/**
		 * Selection flag that every selection method above reads or writes.
		 */
		public boolean isSelect;
		/**
		 * Quantity used when a price method is called with its flag true; initAjustAmount sets it
		 * from amount.
		 */
		public int ajust_amount;
		@SerializedName("limit")
		public int limit;
		@SerializedName("limit_num")
		public int limit_num;
		@SerializedName("shelf")
		public String shelf;
		@SerializedName("goods_id")
		public String goods_id;
		@SerializedName("user_id")
		public String user_id;
		@SerializedName("goods_title")
		public String goods_title;
		@SerializedName("prop")
		public List<Prop> prop;
		@SerializedName("amount")
		public int amount;
		@SerializedName("sid")
		public String sid;
		@SerializedName("b_pic_url")
		public String b_pic_url;
		@SerializedName("goods_price_origial")
		public double goods_price_origial;
		@SerializedName("goods_activity_price")
		public double goods_activity_price;

		@SerializedName("stock")
		public int stock;
		@SerializedName("twitter_id")
		public String twitter_id;
		@SerializedName("goods_promote")
		public JsonArray goods_promote;
	}

	public static class Prop implements Serializable {
		/**
		 * 是否是相同的属性name/value
		 * 
		 * @param o
		 * @return
		 */
		@Override
		public boolean equals(Object o) {
			if (o == null || !(o instanceof Prop)) {
				return false;
			}
			Prop p = (Prop) o;
			// Name and value must both match; is_show is ignored.
			if (p.name == null || !p.name.equals(name)) {
				return false;
			}
			if (p.value == null || !p.value.equals(value)) {
				return false;
			}
			return true;
		}

		@SerializedName("name")
		public String name;

		@SerializedName("value")
		public String value;

		@SerializedName("is_show")
		public String is_show;
	}
	
	  /**
     * 折扣提示
     *
     */
    public class GoodsPromote {
        @SerializedName("type")
    	public String type;
        public static final String TYPE = "discount";
        @SerializedName("title")
        public String title;
        @SerializedName("current_time")
        public String current_time;
        @SerializedName("end_time")
        public String end_time;
    }
    
    /**
     * 优惠券提示
     * 
     *
     */
    public class CouponPromote {
        @SerializedName("type")
    	public String type;
        public static final String TYPE = "shop_coupon";
        @SerializedName("text")
        public String text;
    }
}
