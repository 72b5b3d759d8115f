/*
 * Sends analytics hits to the server, one static method per kind of event. Each method builds a
 * list of name/value pairs from its arguments or from fields of a HotMessage. It then hands that
 * list and a relative path to Request.doAsyncRequest, which runs the request off the caller's
 * thread; nothing comes back to the caller. Most paths are the public constants below, which
 * callers pass in as the url or request argument. One route differs: URL records are batched into
 * a JSON array, encrypted with DesBase64Tool and sent by POST. createParams builds the JSON-style
 * string that callers pass as sendParam to the event overload of postEventStatistic.
 */
package com.valnorix.hd.app.statics;

import android.content.Context;
import android.text.TextUtils;

import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.model.HotMessage;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DesBase64Tool;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state; every member is a constant or a static method, so calls may come in any
 * order.
 */
public class StatisticsRequestV1 {
	/**
	 * These keys name the query parameters; R carries the r value that almost every builder
	 * attaches.
	 */
	public static final String R = "r";
	public static final String TWITTER_ID ="twitter_id";
	public static final String TYPE="type";
	public static final String IS_DOOTA="is_doota";
	public static final String GOODS_ID="goods_id";
	public static final String PAGE="page";
	public static final String ORDER_ID="order_id";
	public static final String REQUEST_TIME = "request_time";
	public static final String IS_LOGIN_IN = "is_login_in";
	public static final String EVENT = "event";
	public static final String PARAMS = "params";
	/**
	 * This is an endpoint path, not a parameter key, though it sits among the keys.
	 */
	public static final String FASHION_EMPTY = "statistics/list_result";
	
	/**
	 * The tag is used only by the event overload of postEventStatistic when it logs what it sends.
	 */
	private static final String TAG = "BaseRequest";

	/**
	 * This is the endpoint for the Context-based postEventStatistic, which is the only method that
	 * uses it.
	 */
	private static final String URL_EVENT_STATISTIC = "stats/event.html";
	private static final String URL_PAGE_STATISTIC = "stats/page.html";

	/**
	*<p>下为域名接口</p>
	*
	*/
	// 微信支付接口
	public static final String URL_WECHAT_PAY = "statistics/wechat_pay";
	// 选择银行確定
	public static final String URL_CLICK_BANK_SELECTED = "statistics/bank_select";
	// 选择银行返回
	public static final String URL_CLICK_BANK_SELECTED_BACK = "statistics/bank_select_back";
	// 立即购买按钮展示
	public static final String URL_DRESS_DETAIL_BUY = "statistics/dress_detail_buybtn_show";	
	//点击立即购买--底部tab
	public static final String URL_DRESS_DETAIL_CLICKBUY_2 = "statistics/dress_detail_clickbuy_2";	
	// 进入导航的统计
	public static final String URL_SELECTED = "statistics/navigation_selected";
	// 点击晒单按钮
	public static final String URL_SHAIDAN = "statistics/click_shaidan_button";
	//单品页面晒单弹窗选择
	public static final String URL_SHAIDAN_SELECT = "statistics/pop_shaidan_select";
	
	//提交会员注册的时候，成功，失败
	public static final String URL_REG_ONECLICK = "statistics/reg_oneclick";
	public static final String URL_REG_ONECLICK_FAIL = "statistics/reg_oneclick_fail";

	
	// 属性选择
	public static final String URL_PROPERTY_SELET = "statistics/property_select";
	//单品图大图样式的统计：
	public static final String URL_DRESS_DETAIL_BIGPIC = "statistics/dress_detail_bigpic";	
	// 点击立即购买次数
	public static final String URL_CLICK_BUY_STATISTIC= "statistics/click_buy_button";
	public static final String URL_CLICK_BUY_STATISTIC_2= "statistics/click_buy_button_2";
	public static final String URL_CLICK_PAY_BUTTON = "statistics/click_pay_button";
	// 点击去购物车
	public static final String URL_CLICK_GO_SHOP_CART= "statistics/cart_list_click";
	public static final String URL_CLICK_SHOP_CART_BUY= "statistics/shop_cart_buy_click";
	// 分享
	public static final String URL_SHARE= "statistics/share";
	// 单品页统计
	public static final String URL_DRESS_SINGLE= "statistics/single_dress";
	// 带流量点的统计
	public static final String URL_TRAFFIC= "statistics/traffic_source";
	public static final String URL_PASSWORD_RESET= "statistics/password_reset";
	public static final String URL_PASSWORD_CHANGE_LOGIN= "statistics/password_change_login";
	public static final String URL_PASSWORD_CHANGE= "statistics/password_change_set";
	//店铺画报统计：
	public static final String SHOP_ACTIVE_AREA="statistics/shop_actioninfo";
	public static final String SHOP_NEW_AREA = "statistics/shop_newinfo";
	public static final String SHOP_LOGO_CLICK = "statistics/shop_logo_click";
	public static final String URL_FAST_LOGGING_DIALOG= "statistics/login_choose";
	public static final String SHOP_COUPON_INFO = "statistics/coupon_info";
	public static final String SHOPPINGCART_COUPON_SHOW = "statistics/coupon_show";
	
	//浏览店铺
	public static final String URL_VIEW_SHOP_INFO= "statistics/view_shop_info";
	 //领取优惠券或者使用优惠券图层上底部按钮点击
	public static final String URL_COUPON_FULL_SCREEN= "statistics/coupon_full_screen";
	//选择优惠券
	public static final String URL_COUPON_SELECT= "statistics/coupon_select";
	//联系电话
	public static final String URL_CONTACT_PHONE= "statistics/contact_phone";
	//联系客服
	public static final String URL_CONTACT_CUSTOMER= "statistics/contact_customer";
	//联系平台客服
	public static final String URL_CONTACT_CUSTOMER_VALNORIX= "statistics/contact_customer_valnorix";
	//点击购买按钮
	public static final String URL_DRESS_CLICK_BUY_BUTTON= "statistics/click_buy_button";	
	/**
	 * Like the other statistics/ paths, these are relative to whatever base Request.doAsyncRequest
	 * applies.
	 */
	public static final String URL_HOME_ENTRANCE_CLICK= "statistics/entrance_click";
	public static final String URL_HOME_TOP_BANNER_SMALL= "statistics/home_top_banner_small";
	
	public static final String URL_DANBAO_IMG_ONCLICK= "statstics/goods_detail_bigpic";
	public static final String URL_DANBAO_BACK= "statistics/back";
	public static final String URL_DANBAO_TO_SHOP_ACTION= "statistics/share_main_shopbannershow";
	//点击了首页的固定常规tab
	public static final String URL_HOME_SWITCH_TAB= "statistics/switch_tab";
	//点击了首页的中间可变频道按钮
	public static final String URL_HOME_SWITCH_CHANNEL= "statistics/switch_channel"; 
	//优惠券使用按钮点击
	public static final String URL_COUPON_APPLY= "statistics/coupon_apply";
	// 购物车空状态下点击
	public static final String URL_CART_EMPTY_CLICK= "statistics/cart_empty_click";
	
	//从订单创建页空状态进入店铺
	public static final String URL_ORDER_CREATE_EMPTY_INFO= "statistics/order_create_empty_info";
	public static final String URL_COUPON_SHOP_SHOW= "statistics/coupon_shop_show";
	
	
	public static final String URL_USE_FILTER = "statistics/use_filter";
	public static final String URL_COMMENT_ORDER = "statistics/comment_order";
	public static final String URL_POSTER_FILTER_POP = "statistics/poster_filter_pop";
	public static final String URL_GO_SHARE = "statistics/go_share";
	
	public static final String URL_DRESS_POPULAR = "statistics/dress_popular_pageturning";
	
	public static final String URL_SHOP_BANNER_CLICK = "statistics/shop_banner_click";
	public static final String URL_ORDER_DELETE = "statistics/order_delete";
	public static final String URL_GO_ARTICLE_POST = "statistics/go_article_post";

	public static final String URL_CLOCK_CLICK_RING = "statistics/clock_ring";
	public static final String URL_CLOCK_CLICK_OPEN = "statistics/clock_click_open";
	public static final String URL_CLOCK_CLICK_CLOSE = "statistics/clock_click_close";
	public static final String URL_CLOCK_CLICK_PLAY = "statistics/clock_click_play";
	public static final String URL_CLOCK_CLICK_SHARE = "statistics/clock_share";
	public static final String URL_CLOCK_CLICK_DELETE = "statistics/clock_click_delete";
	public static final String URL_CLOCK_CLICK_SAVE = "statistics/clock_click_save";
	public static final String URL_CLOCK_CLICK_ADD = "statistics/clock_click_add";
	public static final String URL_SHOP_COMMENT_OPEN = "statistics/add_comment_view";

	/**
	 * This path is used by goDanbaoStatistics, and goDanbaoUpSlideStatistics sends to it with
	 * "_upslide" appended.
	 */
	private static final String URL_SINGLE_TWITTER_STATISTIC = "statistics/single_twitter";
	public static final String URL_ORDER_LIST = "statistics/order_list";
	public static final String URL_ORDER_CONFIRM_LOGIN = "statistics/order_confirm_login";

	/**
	 * @param url 服务器的接口
	 * @param keys	key的数组
	 * @param values	value的数组	
	 */
	public static void postEventStatistic(String url,String[] keys,String [] values) {

		// Pairs are added only when both arrays are non-null and the same length; otherwise the
		// request still goes out with no parameters. For example, keys {"a","b"} with values {"1"}
		// gives an empty list and a bare GET.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (keys!=null&&values!=null&&keys.length==values.length) {
			for (int i = 0; i < keys.length; i++) {
				params.add(new BasicNameValuePair(keys[i], values[i]));
				// Each pair is logged as it is added, so the log shows exactly what was sent.
				Debug.info("log", keys[i]+":"+values[i]);
			}
		}
		// The call is fire-and-forget from here: no result or error reaches this method's caller.
		Request.doAsyncRequest(params,url,"GET",null);
	}

	/**
	 * 根据event字符串 发送统计 event统计 是发送给统计服务器的
	 * @param event 分析平台使用的字符串	如：HB.List.LoadNewList
	 * @param sendParam params字段的值
	 * @param context 上下文
	 */
	public static void postEventStatistic(Context context,String event,String sendParam) {
		// The flag becomes 1 whenever the stored user id is anything but null, so an empty id
		// still counts as logged in.
		int isLogIn = 0;
		if (ValnorixPrefences.getUserID(context) == null) {
			isLogIn = 0;// 没有登录
		} else {
			isLogIn = 1;// 登录了
		}
		List<NameValuePair> par = new ArrayList<NameValuePair>();
		// request_time is the wall-clock time in milliseconds at the moment of the call, sent as a
		// decimal string.
		par.add(new BasicNameValuePair(REQUEST_TIME, System.currentTimeMillis()+""));
		par.add(new BasicNameValuePair(IS_LOGIN_IN, isLogIn+""));
		// Concatenating with "" turns a null event or sendParam into the literal text "null"
		// rather than dropping the pair.
		par.add(new BasicNameValuePair(EVENT, event+""));
		par.add(new BasicNameValuePair(PARAMS, sendParam+""));
		Debug.info(TAG,"post event parameter "+"  "+"params:"+sendParam +",event:"+ event );
		// All four pairs go to stats/event.html as a GET.
		Request.doAsyncRequest(par, URL_EVENT_STATISTIC, "GET",null);
	}

	/**
	 * 穿搭详情点击统计（单爆 & 穿件）
	 * @param twitter 当前动作点击的穿搭数据
	 * @param type 点击类型
	 */
	public static void goDanbaoStatistics(HotMessage twitter,String type){
		// twitter is dereferenced with no null check, so callers must pass a non-null HotMessage.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
		params.add(new BasicNameValuePair(TYPE,type));
		params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
		
		// The uppercase R field wins, and the lowercase r is used only when R is null or empty.
		// For example, R="" and r="abc" sends "abc".
		String r = twitter.R;
		if (TextUtils.isEmpty(r)) {
			r = twitter.r;
		}
		
		Debug.trace("magic", "go to danbao r : "+r);
		params.add(new BasicNameValuePair(R,r));
		// d_r is sent only by this builder; the up-slide variant leaves it out, along with type.
		params.add(new BasicNameValuePair("d_r",twitter.d_r));
		params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		Request.doAsyncRequest(params,URL_SINGLE_TWITTER_STATISTIC,"GET",null);

	}
	/**
	 * 穿搭详情上滑统计（单爆 & 穿件）
	 * @param twitter 当前动作点击的穿搭数据
	 */
	public static void goDanbaoUpSlideStatistics(HotMessage twitter){
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
		params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
		String r = twitter.R;
		if (TextUtils.isEmpty(r)) {
			r = twitter.r;
		}
		Debug.trace("magic", "go to danbao r : "+r);
		params.add(new BasicNameValuePair(R,r));
		params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		// The final path is "statistics/single_twitter_upslide".
		Request.doAsyncRequest(params,URL_SINGLE_TWITTER_STATISTIC+"_upslide","GET",null);	
		
	}
	/**
	 * 单品页点击扩展按钮的时候（单爆 & 穿件）
	 * @param twitter 当前统计的单品
	 */
	public static void getExpandStatistics(HotMessage twitter) {
		// A null twitter leaves the list empty, but the request to statistics/expand is still
		// sent.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (twitter!= null) {
			params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
			// Only the lowercase r field is read here, with no fallback to R as in the danbao
			// builders.
			params.add(new BasicNameValuePair(R,twitter.r));
			params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
			Debug.trace("magic", "go to taobao r : "+twitter.r);
			params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		}
		Request.doAsyncRequest(params,"statistics/expand",
				"GET",null);		
	}

	/**
	 * 单品页卖点展示统计（单爆 & 穿件）
	 * @param hotMessage 当前统计的单品
	 * @param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 * */
	public static void getTagClickedStatistics(HotMessage hotMessage ,String r) {
		// The r value comes from the caller rather than from hotMessage's own fields.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (hotMessage!= null) {
			params.add(new BasicNameValuePair(TWITTER_ID,hotMessage.twitter_id));
			params.add(new BasicNameValuePair(R,r));
			params.add(new BasicNameValuePair(IS_DOOTA,hotMessage.is_doota+""));
			params.add(new BasicNameValuePair(GOODS_ID,hotMessage.twitter_goods_id));
		}
		Request.doAsyncRequest(params,"statistics/sell_points_show", "GET",null);		
	}
	/**
	 * 单品页tab切换点击统计
	 * @param twitter 当前动作点击的商品
	 * @param tab 选中的tab
	 */
	public static void getTabChangeClickedStatistics(HotMessage twitter, String tab) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (twitter!= null) {
			params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
			params.add(new BasicNameValuePair(R,twitter.r));
			params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
			Debug.trace("magic", "go to taobao r : "+twitter.r);
			params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		}
		// The tab pair is added even when twitter is null, so such a request carries only tab.
		params.add(new BasicNameValuePair("tab",tab));
		Request.doAsyncRequest(params,"statistics/twitter_tab_click", "GET",null);		
	}
	/**
	 * 推荐模块被用户展示的曝光点统计
	 * @param twitter 内容
	 * @param info 字段值 如"1,2,3,4,5"
	 * @param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 */
	public static void getShowRecommendShowStatistics(HotMessage twitter, String info, String r) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (twitter!= null) {
			params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
			params.add(new BasicNameValuePair(R,r));
			params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
			Debug.trace("magic", "go to taobao r : "+twitter.r);
			params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		}
		// info is passed through unchanged, for example a comma-separated list such as
		// "1,2,3,4,5".
		params.add(new BasicNameValuePair("info",info));
		Request.doAsyncRequest(params,"statistics/recommend_show", "GET",null);		
	}
	/**
	 * 这是某个单图被点击后最后展示的统计
	 * @param twitter 内容
	 * @param img_pos 图号
	 */
	public static void getSingleImageClickedStatistics(HotMessage twitter, String img_pos) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		if (twitter!= null) {
			params.add(new BasicNameValuePair(TWITTER_ID,twitter.twitter_id));
			params.add(new BasicNameValuePair(R,twitter.r));
			params.add(new BasicNameValuePair(IS_DOOTA,twitter.is_doota+""));
			Debug.trace("magic", "go to taobao r : "+twitter.r);
			params.add(new BasicNameValuePair(GOODS_ID,twitter.twitter_goods_id));
		}
		// img_pos is always sent, even when twitter is null.
		params.add(new BasicNameValuePair("img_pos",img_pos));
		Request.doAsyncRequest(params,"statistics/single_img_show", "GET",null);
	}
	/**
	 *  添加新的地址点击统计
	 * @param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 */
	public static void getAddNewAddrClickStatistics(String r){
	// The only parameter is r, so a null r yields a single pair with a null value.
	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair(R,r));
	Request.doAsyncRequest(params,"statistics/addr_add_click", "GET",null);

	}
	/**
	 * 选择银行页面点击支付统计
	 * @param bank_platfrom 支付平台
	 * @param bank_name 银行或渠道名称
	 * @param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 * @param request 统计接口
	 */
	public static void getBanlPayStatistics(String bank_platfrom,String bank_name,String r,String request){

		// The endpoint is not fixed here; the caller picks it through request, for example
		// URL_CLICK_BANK_SELECTED or URL_CLICK_BANK_SELECTED_BACK.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("bank_platfrom",bank_platfrom));
		params.add(new BasicNameValuePair(R,r));
		params.add(new BasicNameValuePair("bank_name",bank_name));

		Request.doAsyncRequest(params,request, "GET",null);
	}

	/**
	 * 地址列表返回统计
	 * @param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 */
	public static void getAddrListBackClickedStatistics(String r){

		// The only parameter is r, sent by GET to statistics/addr_select_back.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(R,r));
		Request.doAsyncRequest(params,"statistics/addr_select_back", "GET",null);

	}
	/**
	 * 进入确认页拉不到支付渠道
	 *@param r 是当前动作触发的r值（单品 & 单包 & 穿件）
	 */
	public static void getNoBankStatistics(String r){

		// The only parameter is r, sent by GET to statistics/no_pay_channel.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(R,r));
		Request.doAsyncRequest(params,"statistics/no_pay_channel", "GET",null);

	}

	/**
	*POST 方法发送
	*
	* @param list 每项包含 url , date , r 三个Key 
	*/
	public static void postUrlRecordStatisticsByList(List<Map<String, String>> list) {
		// A null or empty list sends nothing at all.
		if (list != null && list.size() > 0) {
			JSONArray jsonArray = new JSONArray();
			for (Map<String, String> map : list) {
				JSONObject jsonobj = new JSONObject();
				try {
					// Under org.json, putting a null value removes the key, so a map lacking
					// "date", "url" or "r" yields an object without that field.
					jsonobj.put("date", map.get("date"));
					jsonobj.put("url", map.get("url"));
					jsonobj.put("r", map.get("r"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(jsonobj);
			}
			// The whole batch goes out as one request rather than one request per record.
			postUrlRecordStatistics(jsonArray);
		}
	}
	/**
	* DES加密后以POST 方法发送
	*
	* @param jsonarray 需要发送的记录
	*/
	public static void postUrlRecordStatistics(JSONArray jsonarray) {
		// jsonarray must be non-null; an empty array is skipped with no request.
		if (jsonarray.length() != 0) {
			List<NameValuePair> data_str = new ArrayList<NameValuePair>();
			String parraro_str = jsonarray.toString();
			// length is taken from the plain JSON text before encryption. For example, [{"r":"x"}]
			// gives 11.
			int lengt = parraro_str.length();
			String datada = DesBase64Tool.desEncrypt(parraro_str);
			// Only the encrypted text and the plain length are sent; the readable JSON never
			// leaves the device.
			data_str.add(new BasicNameValuePair("data", datada));
			data_str.add(new BasicNameValuePair("length", String.valueOf(lengt)));
			// This is the only POST in the class, and it goes to upd/tbt.
			Request.doAsyncRequest(data_str, "upd/tbt", "POST", null);
		}
	}
	/**
	* 创建通用的send参数
	*
	* @param hashmap
	*            需要设置的数据
	* @return 字符串形式的json字符串
	*/
	public static String createParams(HashMap<String, String> hashmap) {
		// 创建通用请求的send格式的参数 hashmap 需要设置的数据
		if (hashmap != null && hashmap.size() > 0) {
			// HashMap iteration order is unspecified, so the order of fields in the result can
			// differ between calls with equal maps.
			Iterator<String> it = hashmap.keySet().iterator();
			String params = "{";
			while (it.hasNext()) {
				String temp = it.next();
				// Null or empty keys are skipped. Keys and values are placed between quotes as
				// they are, so a null value becomes "null". For example, {a=1} gives {"a":"1"}.
				if (!StringUtils.isNullOrEmpty(temp)) {
					params += "\"" + temp + "\"" + ":" + "\""
					+ hashmap.get(temp) + "\",";
				}
			}
			// Every field ends with a comma, so the last one is trimmed before the closing brace.
			if (params.endsWith(",")) {
				params = params.substring(0, params.length() - 1);
			}
			params += "}";
			Debug.info("tongji","tongji ,event params :"+params);
			// A length of 2 means only "{}" remains, because every key was empty. In that case the
			// method returns null; for example, {""=x} returns null.
			if (params.length() == 2)
				params = null;
			return params;
		}
		return null;
	}

	/**
	 * Implementers receive a banner string through a single callback; nothing in this class calls
	 * it.
	 */
	public interface StatisticsCall {
		public void bannerStatistic(String banner);
	}
	

}
