/*
 * Abstract messaging API with a lazily created, process-wide instance. getInstance() builds an
 * AndroidMessenger on the first call and returns that same object afterwards. The constants below
 * are message types, and ARRAY_SHOPPING_CART_FRAGMENT groups thirteen of them so that one
 * addListener(reciever, int...) call can register them all.
 */
package com.valnorix.hd.shoppingcart.msg;

import android.content.Context;

public abstract class Messenger {

	private static Messenger messeger;

	public static Messenger getInstance() {
		// Created on the first request; the static field then keeps the instance for the life of
		// the class.
		if (messeger == null) {
			messeger = new AndroidMessenger();
		}
		return messeger;
	}

	public abstract void addListener(MessageReciever reciever, int msgType);

	public abstract void addListener(MessageReciever reciever, int... msgTypes);

	/**
	 * objects are name/value pairs copied into the message Bundle.
	 */
	public abstract void sendMessage(int msgType, Object... objects);

	/**
	 * Delivered only to receivers whose getContext() is this context.
	 */
	public abstract void sendMessageTo(Context context, int msgType, Object... objects);

	public abstract void sendMessageTo(Context context, int msgType);

	public abstract void removeListener(MessageReciever reciever);

	public abstract void postTask(Runnable task, long delay);

	public abstract void cancelTask(Runnable task);

	/**
	 * delay is in milliseconds; the objects follow the same pairing as in sendMessage.
	 */
	public abstract void sendMessageDelay(int msgType, long delay, Object... objects);

	/**
	 * Cancels messages of this type that are still pending.
	 */
	public abstract void removeMessageDelay(int msgType);

	/**
	 * The values 87 to 103 are all distinct, so each type gets its own listener list.
	 */
	public static final int MSG_CLOSE_LOADING_DIALOG = 87;// 关闭取消Loading对话框
	public static final int MSG_SHOW_COUPON = 88;// 显示优惠券
	public static final int MSG_REFRESH_CART_NUM = 96;// 刷新购物车数量
	public static final int MSG_CART_SUCCESS = 89;// 购物车刷新成功
	public static final int MSG_CART_FAIL = 90;// 购物车刷新失败
	public static final int MSG_CART_BANNER = 91;// 显示广告
	public static final int MSG_CHANGE_TOTAL_STATE = 97; // 改变全选按钮的状态
	public static final int MSG_UPDATE_CART_SUCCESS = 93;// 更新商品数量成功
	public static final int MSG_UPDATE_CART_FAIL = 92;// 更新商品数量失败
	public static final int MSG_DELETE_CART_SUCCESS = 95;// 删除购物车成功
	public static final int MSG_DELETE_CART_FAIL = 94;// 删除购物车失败
	public static final int MSG_DELETE_GOODS = 99;// 删除购物车商品
	public static final int MSG_UPDATE_GOODS = 100;// 更新购物车商品
	public static final int MSG_FAST_LOGIN = 98;// 在商品详情页发现快速登录
	public static final int MSG_REFRESH_DISCOVERY = 101;//刷新发现tab
	public static final int MSG_REFRESH_DISCOVERY_NUM = 102;//刷新发现消息数
	public static final int MSG_HOME_BANNER_CHANGE = 103;//标签变化刷新

	public static final int[] ARRAY_SHOPPING_CART_FRAGMENT = { MSG_CLOSE_LOADING_DIALOG, MSG_SHOW_COUPON, MSG_REFRESH_CART_NUM, MSG_CART_SUCCESS,
		MSG_CART_FAIL, MSG_CART_BANNER, MSG_CHANGE_TOTAL_STATE, MSG_UPDATE_CART_FAIL, MSG_UPDATE_CART_SUCCESS,
		MSG_DELETE_GOODS, MSG_DELETE_CART_FAIL, MSG_DELETE_CART_SUCCESS, MSG_UPDATE_GOODS };
	
}
