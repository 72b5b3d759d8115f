/*
 * Holds the header of one order, copied field by field from its JSON object by builder, plus state
 * derived from it. Most fields are strings copied unchanged, "1" flags become booleans, and
 * express_price becomes a float. Nested arrays and objects go to the ExpressItem, TreatyInfos,
 * CloseOrderDialogData and Order.OrderFavorable builders. After copying, builder parses the status
 * string into status_code, folds it into one of the status constants as orderType, and picks the
 * label for the main action button.
 */
package com.valnorix.hd.doota.order.model;

import com.valnorix.hd.app.model.CloseOrderDialogData;
import com.valnorix.hd.app.model.ExpressItem;
import com.valnorix.hd.app.model.TreatyInfos;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class OrderInfo {

	/**
	 * The constants are lower bounds of status bands: codes 10 to 19 mean a new order, 20 to 29
	 * paid but unsent, and so on, with 50 and above closed. DELETED is used only for negative
	 * codes.
	 */
	public final static int DELETED = 0; // 删除
	public final static int NEW = 10;// 新订单
	public final static int PAYNOTSEND = 20;// 支付未发货
	public final static int RECEIVE = 30;// 发货待收货
	public final static int SUCCESS = 40;// 完成
    public static final int CLOSE = 50; // 关闭

	public String status_text; // 状态描述
	public String status;// 订单状态
	public String cash_status; // 退款状态
	public String order_id;
	public String total_id;
	public String pay_channel;// 支付方式
	public String total_price;// 包含金额，运费，优惠信息
	public String goods_price;
	public String shop_id;
	public String seller_uid;
	public String buyer_uid;
	public String express_company; // 快递公司名称
	public String express_id; // 运单号
	public Float express_price; // 快递费用
	public String express_type; // 快递类型
	public String express_type_text; // 快递类型描述
	public String pay_name;
	public String pay_uid;// 支付流水号
	public String pay_id;
	public String apply_time;
	public String deny_time;
	public String ctime;
	public String pay_time;
	public String send_time;
	public String receive_time;
	public String last_status_time; // 最后状态时间
	public String auto_confirm_time; // 预计自动收货时间
	public String refund_confirm_time; // 最后一次退款时间
	public String comment;
	public String source;
	public String shop_name;
	public String shop_face_img;
	public String mls_phone;
	public String mls_qq;
	public String help;
	public String phone;
	public String qq;
	/**
	 * Built from the "express" array by ExpressItem.builder.
	 */
	public List<ExpressItem> expressInfo; // 物流信息数组
	/**
	 * Built by TreatyInfos.builder from this same order object, not from a nested key.
	 */
	public TreatyInfos treatyInfos; // 海淘信息	
	public String status_msg; // 订单退货时的说明文案
	public String provider; // 供应商
	public String goods_count; // 商品总数量
	public String coupon; // 订单的总的优惠金额
	public String shop_coupon;
	public String freight; // 运费
	public String plat_coupon;
	public String coupon_msg;
    public String remove_msg; // 删除订单确认信息
	public boolean show_refund_button; // 是否显示退货按钮
	public boolean show_receive_button; // 是否显示收货按钮
	/**
	 * Set from "is_commented": true when the order has been commented, and then it forces the
	 * button label to the comment text.
	 */
	public boolean show_comment_button; // 是否已评价
	public boolean is_shoppingshow = false; // 成交后分享信息是否已开启
	public boolean has_shoppingshow = false; // 成交后分享信息是否已存在
	public boolean show_remove_button; // 是否显示删除按钮
	public String shop_url; // 商铺跳转地址
	public String seller_nickname; // 卖家昵称
	public String im_channel = ""; // im渠道
	public boolean im_switch;
	public String service_type = ""; //  im服务类型
	public String im_url;
	public String status_prompt; // 订单状态更新时间

    /**
     * Both are overwritten by builder with JSonUtils.getInt of the same key, so the -1 defaults
     * hold only before building.
     */
    public int show_pay_button = -1; //  1	显示付款按钮， 0	不显示付款按钮
    public int show_cancel_button = -1;

    public CloseOrderDialogData closeOrderDialogData;

	// 1 是海淘，其他是自营
	private int isHaiTao;

	public boolean isHaiTao() {
		if (isHaiTao == 1) {
			return true;
		} else {
			return false;
		}
	}

	public String total_price_usd = "";
	/**
	 * Filled from the JSON key "tax", and exchange_rate below from "currency".
	 */
	public String tariff = ""; // 关税
	public String exchange_rate = ""; // 汇率

	public int is_show_notify_seller_button = -1; // 是否显示通知卖家发货  0 不显示，1显示
	/**
	 * Read from the JSON key "show_notify_seller".
	 */
	public int has_notifide_seller = -1; // 订单通知卖家发货信息的状态  0 未通知 ，1 已通知

	/**
	 * Parsed from status; stays 0 when status is not an integer.
	 */
	public int status_code;
	/**
	 * Default band, kept when status does not parse or parses to 0 through 9, since none of the
	 * branches in builder cover that range.
	 */
	public int orderType = NEW;
	/**
	 * Empty unless the order is new, awaiting receipt, or commented.
	 */
	public String status_button_text = "";
	public ArrayList<Order.OrderFavorable> mOrderShopFavorableList = new ArrayList<Order.OrderFavorable>(); // 商铺优惠

	private OrderInfo() {

	}

	/**
	 * Returns null for a null object.
	 */
	public static OrderInfo builder(JSONObject json) {
		if (json == null) {
			return null;
		}
		OrderInfo order = new OrderInfo();
		order.order_id = JSonUtils.getString(json, "order_id");
		order.total_id = JSonUtils.getString(json, "total_id");
		order.status = JSonUtils.getString(json, "status");// 订单状态
		order.status_text = JSonUtils.getString(json, "status_text");
        order.cash_status = JSonUtils.getString(json, "cash_status");
		order.total_price = JSonUtils.getString(json, "total_price");
		order.goods_price = JSonUtils.getString(json, "goods_price");
		order.shop_id = JSonUtils.getString(json, "shop_id");
		order.seller_uid = JSonUtils.getString(json, "seller_uid");
		order.buyer_uid = JSonUtils.getString(json, "buyer_uid");
		// An absent or empty "express_price" gives 0. Throws if it is not a number, because this
		// parse sits outside the try below, so the whole builder fails.
		String express_price = JSonUtils.getString(json, "express_price");
		order.express_price = StringUtils.isNullOrEmpty(express_price) ? 0f : Float.parseFloat(express_price);
		order.express_id = JSonUtils.getString(json, "express_id");
		order.express_company = JSonUtils.getString(json, "express_company");
		order.express_type = JSonUtils.getString(json, "express_type");
		order.express_type_text = JSonUtils.getString(json, "express_type_text");
		order.pay_channel = JSonUtils.getString(json, "pay_channel");
		order.pay_name = JSonUtils.getString(json, "pay_name");
		order.pay_uid = JSonUtils.getString(json, "pay_uid");
		order.pay_id = JSonUtils.getString(json, "pay_id");

		JSONArray jsonarray = JSonUtils.getJSonArray(json, "express");
		order.expressInfo = ExpressItem.builder(jsonarray);

        order.treatyInfos = TreatyInfos.builder(json);

		order.ctime = JSonUtils.getString(json, "ctime");
		order.pay_time = JSonUtils.getString(json, "pay_time");
		order.apply_time = JSonUtils.getString(json, "apply_time");
		order.deny_time = JSonUtils.getString(json, "deny_time");
		order.send_time = JSonUtils.getString(json, "send_time");
		order.receive_time = JSonUtils.getString(json, "receive_time");
		order.last_status_time = JSonUtils.getString(json, "last_status_time");
		order.auto_confirm_time = JSonUtils.getString(json, "auto_confirm_time");
		order.refund_confirm_time = JSonUtils.getString(json, "refund_confirm_time");
		order.comment = JSonUtils.getString(json, "comment");
		order.source = JSonUtils.getString(json, "source");
		order.shop_name = JSonUtils.getString(json, "shop_name");
		order.shop_face_img = JSonUtils.getString(json, "shop_face_img");
		order.mls_phone = JSonUtils.getString(json, "mls_phone");
		order.mls_qq = JSonUtils.getString(json, "mls_qq");
		order.help = JSonUtils.getString(json, "help");
		order.phone = JSonUtils.getString(json, "phone");
		order.qq = JSonUtils.getString(json, "qq");
		order.help = JSonUtils.getString(json, "help");
		order.status_msg = JSonUtils.getString(json, "status_msg");
		order.provider = JSonUtils.getString(json, "provider");
		order.goods_count = JSonUtils.getString(json, "goods_count");
		order.coupon = JSonUtils.getString(json, "coupon");
		order.freight = JSonUtils.getString(json, "freight");
		order.shop_coupon = JSonUtils.getString(json, "shop_coupon");
		order.plat_coupon = JSonUtils.getString(json, "plat_coupon");
        order.coupon_msg = JSonUtils.getString(json, "coupon_msg");
        order.remove_msg = JSonUtils.getString(json, "remove_msg");
		order.isHaiTao = JSonUtils.getIntDefault(json, "is_haitao", -1);
		order.total_price_usd = JSonUtils.getString(json, "total_price_usd");
		order.tariff = JSonUtils.getString(json, "tax");
		order.exchange_rate = JSonUtils.getString(json, "currency");
		order.is_show_notify_seller_button = JSonUtils.getIntDefault(json, "is_show_notify_seller_button", -1);
		order.has_notifide_seller = JSonUtils.getIntDefault(json, "show_notify_seller", -1);
		String shopingshow = JSonUtils.getString(json, "is_shoppingshow");
		if ("1".equals(shopingshow)) {
			order.is_shoppingshow = true;
		}
		String has_shopingshow = JSonUtils.getString(json, "has_shoppingshow");
		if ("1".equals(has_shopingshow)) {
			order.has_shoppingshow = true;
		}

		String refund_button = JSonUtils.getString(json, "refund_button");
		if ("1".equals(refund_button)) {
			order.show_refund_button = true;
		}
		String show_receive_button = JSonUtils.getString(json, "show_receive_button");
		if ("1".equals(show_receive_button)) {
			order.show_receive_button = true;
		}

		// This flag and im_switch are set explicitly either way; the other "1" flags rely on the
		// false default.
		String is_commented = JSonUtils.getString(json, "is_commented");
		if ("1".equals(is_commented)) {
            order.show_comment_button = true;
        } else {
            order.show_comment_button = false;
        }

		String im_switch = JSonUtils.getString(json, "im_switch");
		if ("1".equals(im_switch)) {
			order.im_switch = true;
		} else {
			order.im_switch = false;
		}
		order.im_channel = JSonUtils.getString(json, "im_channel");
		order.service_type = JSonUtils.getString(json, "service_type");
		// Unlike the other flags, read with getBoolean rather than compared with "1".
		order.show_remove_button = JSonUtils.getBoolean(json, "show_remove_button");
		order.shop_url = JSonUtils.getString(json, "shop_url");
		order.seller_nickname = JSonUtils.getString(json, "seller_nickname");
		order.im_url = JSonUtils.getString(json, "im_url");
        
		order.status_prompt = JSonUtils.getString(json, "status_prompt");
        order.show_pay_button = JSonUtils.getInt(json, "show_pay_button");
        order.show_cancel_button = JSonUtils.getInt(json, "show_cancel_button");

        JSONObject close_dialog_data = JSonUtils.getJSonObject(json, "close_dialog_data");
        order.closeOrderDialogData = CloseOrderDialogData.builder(close_dialog_data);
		// Worked example: status "35" parses to 35 and falls in the 30 to 39 band, so orderType is
		// RECEIVE and the label is the confirm-receipt text; if is_commented was "1", the label
		// becomes the comment text instead. Status "-2" gives DELETED and "58" gives CLOSE. Status
		// "abc" throws here, leaving status_code 0, orderType NEW and the label empty, with no
		// comment label applied.
		try {
			order.status_code = Integer.parseInt(order.status);
			if (NEW <= order.status_code && order.status_code < PAYNOTSEND) {
				order.orderType = NEW;
			} else if (PAYNOTSEND <= order.status_code && order.status_code < RECEIVE) {
				order.orderType = PAYNOTSEND;
			} else if (RECEIVE <= order.status_code && order.status_code < SUCCESS) {
				order.orderType = RECEIVE;
			} else if (SUCCESS <= order.status_code && order.status_code < CLOSE) {
				order.orderType = SUCCESS;
			} else if (CLOSE <= order.status_code) {
                order.orderType = CLOSE;
			} else if (order.status_code < 0) {
				order.orderType = DELETED;
			}
			// Only NEW and RECEIVE get a label here; the other bands keep the empty string unless
			// the comment flag overrides it.
			if (order.orderType == NEW) {
				order.status_button_text = "付款";
			} else if (order.orderType == RECEIVE) {
                order.status_button_text = "确认收货";
			}
			// Checked last so it wins over the payment or receipt label.
			if (order.show_comment_button) {
                order.status_button_text = "评价";
            }
		} catch (Exception e) {
		}

		// A missing "favorable" array leaves the list empty. Null elements are added as null
		// entries.
		JSONArray favorables = JSonUtils.getJSonArray(json, "favorable");
		for (int j = 0; favorables != null && j < favorables.size(); j++) {
			Order.OrderFavorable favorable = Order.OrderFavorable.builder((JSONObject) favorables.get(j));
			order.mOrderShopFavorableList.add(favorable);
		}

		return order;
	}
}
