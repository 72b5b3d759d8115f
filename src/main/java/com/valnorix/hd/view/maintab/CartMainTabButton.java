/*
 * A tab button whose indicator follows the shopping cart count. Each constructor registers the
 * button with the Messenger singleton for cart-count messages, and detaching from the window
 * removes it as a listener. Counts arrive in the message bundle and are written into the indicator
 * inherited from MainTabButtonWithIndicator.
 */
package com.valnorix.hd.view.maintab;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.valnorix.hd.shoppingcart.msg.MessageReciever;
import com.valnorix.hd.shoppingcart.msg.Messenger;

public class CartMainTabButton extends MainTabButtonWithIndicator implements
		MessageReciever {

	public CartMainTabButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Messenger.getInstance().addListener(this, Messenger.MSG_REFRESH_CART_NUM);
	}

	public CartMainTabButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		Messenger.getInstance().addListener(this, Messenger.MSG_REFRESH_CART_NUM);
	}

	public CartMainTabButton(Context context) {
		super(context);
		Messenger.getInstance().addListener(this, Messenger.MSG_REFRESH_CART_NUM);
	}

	@Override
	public void handleMessage(int msgType, Bundle data) {
		switch (msgType) {
			// 购物车数量更新
			case Messenger.MSG_REFRESH_CART_NUM:
				// A missing or non-positive "num" clears the indicator. For example, num 3 shows
				// "3" and num 0 shows nothing.
				if(data.getInt("num",0)>0){
					this.updateIndicator("" + data.getInt("num"));
				}
				else{
					this.updateIndicator("");
				}
				break;
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		Messenger.getInstance().removeListener(this);
		super.onDetachedFromWindow();
	}
}
