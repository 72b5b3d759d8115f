/*
 * Shows a shopping cart icon with a count badge, styled from four XML attributes that are read by
 * index with default values as fallback. The badge text and visibility come from the shared static
 * AppConstants.shopping_item_count. init sets them once. A broadcast receiver, registered only
 * while the view is attached to a window, refreshes them each time the cart-count action arrives.
 */
package com.valnorix.hd.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;

/**
 * 购物车图标及商品数量提示，图标、提示背景、文字颜色和大小可以通过xml设置。
 */
public class GoShoppingcartView extends RelativeLayout {

    private static final int DEFAULT_TEXT_COLOR = 0xFF592D4A;

    private static final int DEFAULT_IMAGE_ID = R.drawable.toolbar_ico_shoppingcar;

    private static final int DEFAULT_TEXT_BG = R.drawable.goods_bg_shoppingcar_tips;

    private static final int DEFAULT_TEXT_SIZE = 10;

    private int mTextColor;

    private ImageView iv_shoppingcart;
    private TextView text_shopping_cart_num;
    private int mTextSize;
    private int mImageId;
    private int mTextBg;

    public GoShoppingcartView(Context context) {
        super(context);
        init(null); 
    }

    public GoShoppingcartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GoShoppingcartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init(AttributeSet attrs) {

        // Indexes 0 to 3 are the text color, icon, badge background and text size, and each
        // attribute that is absent falls back to its DEFAULT_ constant.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.GoShopoingcartView);

        mTextColor = typedArray.getColor(0, DEFAULT_TEXT_COLOR);
        mImageId = typedArray.getResourceId(1, DEFAULT_IMAGE_ID);
        mTextBg = typedArray.getResourceId(2, DEFAULT_TEXT_BG);
        // With no attribute set, the default 10 is converted from sp to pixels, and the pixel size
        // is applied below.
        mTextSize = typedArray.getDimensionPixelSize(3, (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, DEFAULT_TEXT_SIZE, getResources().getDisplayMetrics()));

        // The inflated layout becomes the single child of this RelativeLayout, and both the icon
        // and the badge are looked up inside it.
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.go_shopcar_view, null);
        addView(inflate);

        iv_shoppingcart = (ImageView) inflate.findViewById(R.id.to_shoppingcart_icon);
        text_shopping_cart_num = (TextView) inflate.findViewById(R.id.text_shopping_cart_num);
        iv_shoppingcart.setImageResource(mImageId);
        text_shopping_cart_num.setBackgroundResource(mTextBg);
        // 文字大小已换算为像素；
        text_shopping_cart_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        text_shopping_cart_num.setTextColor(mTextColor);
        // The badge is hidden when the count is 0 or less, so a count of 0 never appears as text.
        text_shopping_cart_num.setVisibility(AppConstants.shopping_item_count > 0 ? View.VISIBLE : View.GONE);
        // 更新购物车商品数量
        text_shopping_cart_num.setText(AppConstants.shopping_item_count + "");

    }

    /**
     * 设置购物车图标
     */
    public void setShoppingCardResource(int resourceId) {
        // Replaces only the icon chosen by the XML attribute or the default; the badge keeps its
        // background, color and count.
        iv_shoppingcart.setImageResource(resourceId);
    }

    /**
     * 获得购物车图标ImageView
     */
    public ImageView getShoppingCardView() {
        // Returns the inner ImageView itself, so callers can change it directly.
        return iv_shoppingcart;
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        /**
         * 注册购物车数量更新的广播
         */
        IntentFilter intentFilter = new IntentFilter();
        // Registration happens on each attach and is undone in onDetachedFromWindow, so the
        // receiver only listens while the view is in a window.
        intentFilter.addAction("com.valnorix.app.action.update_shopping_cart_count");
        getContext().registerReceiver(mReceiver, intentFilter);


    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mReceiver);

    }

    /**
     * The broadcast carries no count. The receiver rereads AppConstants.shopping_item_count, so a
     * sender must update that field before it sends the action.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Any other action delivered to this receiver is ignored.
            if ("com.valnorix.app.action.update_shopping_cart_count".equals(action)) {
                // 数量大于0时才显示商品数量
                text_shopping_cart_num.setVisibility(AppConstants.shopping_item_count > 0 ? View.VISIBLE : View.GONE);
                // 更新购物车商品数量，
                text_shopping_cart_num.setText(AppConstants.shopping_item_count + "");
            }
        }
    };

    /**
     * Only defers to the superclass, so the receiver stays registered while the window is hidden.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
    }
}
