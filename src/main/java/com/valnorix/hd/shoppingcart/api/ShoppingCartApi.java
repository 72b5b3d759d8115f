/*
 * Wraps the shopping cart's server calls. Each method builds name/value parameters, sends an
 * asynchronous request through Request, and reports the result to the given activity as a
 * Messenger message with key/value extras, parsing JSON with Gson's no-exception variant. One
 * shared instance holds lastUpdate and requestBack: newRequest stamps a new round and marks it
 * pending, and the update callbacks compare the stamp they captured with the current one, so
 * answers from an older round are dropped. Helpers build the update, delete and statistics strings
 * from a CarList.
 */
package com.valnorix.hd.shoppingcart.api;

import android.app.Activity;
import android.text.TextUtils;

import com.valnorix.gson.Gson;
import com.valnorix.hd.app.model.NavigationHomeBanner;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.coupon.model.Coupon;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.shoppingcart.model.CarList;
import com.valnorix.hd.shoppingcart.model.CartNumber;
import com.valnorix.hd.shoppingcart.model.CodeStateShoppingCart;
import com.valnorix.hd.shoppingcart.msg.Messenger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 *
 * 购物车业务接口调用
 *
 */
public class ShoppingCartApi {
	
	/**
	 * Created lazily on the first getInstance call; every later call returns the same instance.
	 */
	private static ShoppingCartApi mShoppingCartApi = null;
	/**
	 * False while a quantity update of the current round is outstanding; set to true when that
	 * update answers or when there is nothing to send.
	 */
	private boolean requestBack = true;
	/**
	 * Round stamp written by newRequest; callbacks compare a captured copy against it to detect
	 * newer rounds.
	 */
	public long lastUpdate;
	
	public static ShoppingCartApi getInstance(){
		if(mShoppingCartApi == null){
			mShoppingCartApi = new ShoppingCartApi();
		}
		
		return mShoppingCartApi;
	}
	
	/**
	 * 请求购物车列表
	 * @param activity
	 * @param refresh 是否是刷新
	 */
	public void getShoppingCart(final Activity activity, final boolean refresh, String r) { 
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(r))
			param.add(new BasicNameValuePair("r", r));
		// The list request always asks for is_haitao=0; r is added only when non-empty.
		param.add(new BasicNameValuePair("is_haitao", "0"));
		Request.doAsyncRequestWithHandlder(param, "cart/list", "GET", new Request.RequestListener() {
				
			@Override
			public void onException(Request.RequestException e) {
				// The refresh flag goes back with the result so the receiver knows whether this
				// was a pull-to-refresh.
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CART_FAIL, "code", e.statusCode, "error", e.getResponse(), "refresh", refresh);	
			}
			
			@Override
			public void onComplete(String response) {
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CART_SUCCESS, "model", new Gson().fromJsonWithNoException(response,  CarList.class), "refresh", refresh);
			}
		});
	}
	
	/**
	 * 请求购物车列表更新
	 * @param activity
	 * @param refresh 是否是刷新
	 */
	public void getShoppingCartUpdate(final Activity activity, final boolean refresh, String r, final long lastTime) { 
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(r))
			param.add(new BasicNameValuePair("r", r)); 
		param.add(new BasicNameValuePair("is_haitao", "0"));
		Request.doAsyncRequestWithHandlder(param, "cart/list", "GET", new Request.RequestListener() {
				
			@Override
			public void onException(Request.RequestException e) {
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CART_FAIL, "code", e.statusCode, "error", e.getResponse(), "refresh", refresh);	
			}
			
			@Override
			public void onComplete(String response) {
				// The result is posted only if no newRequest call came after the caller read
				// lastTime; otherwise a newer list is expected and this one is dropped silently.
				if(lastTime == lastUpdate){
					Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CART_SUCCESS, "model", new Gson().fromJsonWithNoException(response,  CarList.class), "refresh", refresh);
				}
			}
		});
	}

	/**
	 * Sends one coupon_show event describing, for each shop, whether any of its coupons has
	 * can_apply_status 0. Example: shop 12 with such a coupon and shop 15 without gives
	 * "12:1_15:0".
	 */
	public void statisticsCouponShow(final CarList carList){
		if(isCarListEmpty(carList)) return;

		StringBuffer sb = new StringBuffer();
		for (CarList.ShopItem shopItem : carList.data.info) {
			sb.append(shopItem.shop_id + ":");
			boolean is_can_apply = false;
			if(shopItem.coupon_info != null){
				if(shopItem.coupon_info != null && shopItem.coupon_info.coupon_applys != null && !shopItem.coupon_info.coupon_applys.isEmpty()){
					for (Coupon coupon : shopItem.coupon_info.coupon_applys) {
						if(coupon.can_apply_status == 0){
							is_can_apply = true;
							break;
						}
					}
				}
			}
			sb.append(is_can_apply ? "1" : "0");
			sb.append("_");
		}

		if(sb.length() > 0){
			// Drops the trailing underscore left by the loop.
			sb.deleteCharAt(sb.length() - 1);

			StatisticsRequestV1.postEventStatistic(
					"statistics/coupon_show",
					new String[]{"frm", "detail", "r"},
					new String[]{"cart",
							sb.toString(),
							carList.r}
			);
		}
	}
		
	/**
	 * 删除购物车商品
	 * @param activity
	 * @param sid
	 */
	public void deleteGoods(final Activity activity, final String sid) { 
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		param.add(new BasicNameValuePair("sid", sid));
		Request.doAsyncRequestWithHandlder(param, "cart/remove", "POST", new Request.RequestListener() {
				
			@Override
			public void onException(Request.RequestException e) {
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_DELETE_CART_FAIL, "code", e.statusCode, "error", e.getResponse());
			}
			
			@Override
			public void onComplete(String response) {
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_DELETE_CART_SUCCESS, "sid", sid, "model", new Gson().fromJsonWithNoException(response,  CodeStateShoppingCart.class));
			}
		});
	}
	
	/**
	 * 修改商品件数
	 * @param activity
	 * @param carList 原始数据，不用生成param
	 */
	public void updateGoods(final Activity activity, final CarList carList) { 
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// Empty when no goods quantity changed.
		String value = generateUpdateGoodsStr(carList);
		
		// Nothing is sent when no goods quantity changed; a checkout waiting on it goes on.
		if(!TextUtils.isEmpty(value)){
			param.add(new BasicNameValuePair("param", value));
			// Captures the round so that later callbacks can tell whether a newer round started
			// meanwhile.
			final long last = lastUpdate;
			requestBack = false;
			Request.doAsyncRequestWithHandlder(param, "cart/update", "POST", new Request.RequestListener() {
					
				@Override
				public void onException(Request.RequestException e) {
					// A failed update is over too: a checkout waiting on it goes on (message 87).
					if(last == lastUpdate){
						requestBack = true;
						Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CLOSE_LOADING_DIALOG);
					}
					// The failure message is sent even for an older round, unlike the success
					// message below.
					Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_UPDATE_CART_FAIL, "code", e.statusCode, "error", e.getResponse());
				}
				
				@Override
				public void onComplete(String response) {
					if(last == lastUpdate){
						requestBack = true;
						Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CLOSE_LOADING_DIALOG);
						// lastTime passes the captured round back so the receiver can request a
						// matching list update.
						Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_UPDATE_CART_SUCCESS, "model", new Gson().fromJsonWithNoException(response,  CodeStateShoppingCart.class), "lastTime", last);
					}
				}
			});
		} else {
			requestBack = true;
			Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CLOSE_LOADING_DIALOG);
		}
	}
	
	/**
	 * Joins "sid_newAmount" for each goods item whose ajust_amount differs from amount, separated
	 * by commas. Example: sid 7 changed from 2 to 3 and sid 9 left at 1 gives "7_3".
	 * carList.data.info must be non-null, because it is read without a check.
	 */
	private String generateUpdateGoodsStr(CarList carList) {
		StringBuffer sb = new StringBuffer();
		List<CarList.ShopItem> shops = carList.data.info;

		for (CarList.ShopItem shop : shops) {
			if (shop.goods != null) {
				for(CarList.Goods g : shop.goods){
					if(g.ajust_amount != g.amount){
						sb.append(g.sid + "_" + g.ajust_amount);
						sb.append(",");						
					}
				}
			}
		}
		
		if(sb.length() != 0)
			sb.deleteCharAt(sb.length() - 1);
		
		return sb.toString();
	}
	
	/**
	 * 判断购物车列表是否为空
	 * @param carList
	 * @return
	 */
	public boolean isCarListEmpty(CarList carList){
		// True for a null list, null data, null info or an empty shop list; the checks stop at the
		// first null.
		return carList == null 
				|| carList.data == null 
				|| carList.data.info == null 
				|| carList.data.info.isEmpty();
	}
	
	/**
	 * 获得购物车banner
	 * @param activity
	 * @param r
	 */
	public void getBanner(final Activity activity, String r){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (!TextUtils.isEmpty(r))
			params.add(new BasicNameValuePair("r", r));
		Request.doAsyncRequestWithHandlder(params, "note/cart_banner", "GET", new Request.RequestListener() {
			
			@Override
			public void onException(Request.RequestException e) {}
			
			@Override
			public void onComplete(String response) {
				Messenger.getInstance().sendMessageTo(activity, Messenger.MSG_CART_BANNER, "model", new Gson().fromJsonWithNoException(response,  NavigationHomeBanner.class));
			}
		});
	}
	
	/**
	 * 获得删除参数
	 * @param carList
	 * @return
	 */
	public String getDeleteSid(CarList carList){
		// Returns null for an empty cart and an empty string when no goods are selected; otherwise
		// a comma-separated sid list, such as "4,8".
		if(!isCarListEmpty(carList)){
			StringBuffer buffer = new StringBuffer();
			
			List<CarList.ShopItem> shops = carList.data.info;
			for(CarList.ShopItem shopItem : shops){
				List<CarList.Goods> goods = shopItem.getSelectGoods();
				for(CarList.Goods good : goods){
					buffer.append(good.sid + ",");
				}
			}
			
			// Removes only the final comma; the ones between sids stay.
			int index = buffer.lastIndexOf(",");
			if(index > 0){
				buffer.delete(index, index + 1);
			}
			
			return buffer.toString();
		}
		
		return null;
	}

	/**
	 * 获得购物车数量
	 * @param context
	 */
	public void getCartNum(final Activity context){
		// No parameters are sent; the count comes from the server session.
		final List<NameValuePair> params = new ArrayList<NameValuePair>();
		Request.doAsyncRequestWithHandlder(params, "cart/number", "GET", new Request.RequestListener() {

			@Override
			public void onException(Request.RequestException e) {

			}

			@Override
			public void onComplete(String response) {
				// Empty bodies, failed parses and failed requests post nothing, so the shown count
				// stays as it was.
				if(!TextUtils.isEmpty(response)){
					final CartNumber number = new Gson().fromJsonWithNoException(response, CartNumber.class);
					if(number != null && number.data != null && number.data.info != null){
						Messenger.getInstance().sendMessageTo(context, Messenger.MSG_REFRESH_CART_NUM, "num", number.data.info.count);
					}
				}
			}
		});
	}
	
	/**
	 * Lets a caller, such as a checkout, wait until the latest quantity update has answered.
	 */
	public boolean isLastRequestBack(){
		return requestBack;
	}
	
	/**
	 * Starts a new round: the current time becomes the stamp, so any callback that captured an
	 * older stamp no longer matches, and requestBack stays false until an update answers.
	 */
	public void newRequest(){
		lastUpdate = System.currentTimeMillis();
		requestBack = false;
	}
}
