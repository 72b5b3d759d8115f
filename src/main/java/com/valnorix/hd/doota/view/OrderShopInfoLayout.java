/*
 * Builds the on-screen block for one shop inside an order: initView inflates one item layout and
 * fills it section by section (shop header, contact buttons, one row per goods entry, a price
 * section and the buyer message), then adds it to this LinearLayout. mOrderType decides what each
 * section shows and which of three price ViewStubs is inflated. In the confirm type, the chosen
 * promotion and coupon are kept in fields that callers read back through the getters. The setters
 * only store values, so info and type must be set before initView runs, because every section
 * reads them.
 */
package com.valnorix.hd.doota.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.activity.WebActivity;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.doota.coupon.dialog.ChooseCouponDialog;
import com.valnorix.hd.doota.order.model.Order;
import com.valnorix.hd.doota.order.model.OrderGoods;
import com.valnorix.hd.doota.order.model.OrderShopInfo;
import com.valnorix.hd.doota.order.model.OrderShopInfoConfirm;
import com.valnorix.hd.doota.order.model.OrderShopInfoDetail;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.MLSFontTextView;
import com.squareup.picasso.Picasso;

/**
 * A vertical container holding one inflated shop block; mOrderShopInfo must be non-null before
 * initView, since every init helper reads it without a check.
 */
public class OrderShopInfoLayout extends LinearLayout {

    /**
     * Confirm and detail screens, each with a haitao variant. Any other value takes the non-haitao
     * header, leaves the contact row as inflated, builds no price section and shows the message
     * read-only.
     */
    public static final int ORDER_SHOP_INFO_TYPE_CONFIRM = 0;
    public static final int ORDER_SHOP_INFO_TYPE_CONFIRM_HAITAO = 1;
    public static final int ORDER_SHOP_INFO_TYPE_DETAIL = 2;
    public static final int ORDER_SHOP_INFO_TYPE_DETAIL_HAITAO = 3;

    private Context mContext;
    private LayoutInflater mLayoutInflater;

    /**
     * Defaults to 0, which equals ORDER_SHOP_INFO_TYPE_CONFIRM, if the type is never set.
     */
    private int mOrderType;

    /**
     * Row holding the customer-service and merchant buttons; hidden for both confirm types, so
     * their listeners only fire on detail screens.
     */
    private View mContactShopLayout;

    /**
     * Assigned in initViewShopUserMsg and stays null until initView runs, which is why its getter
     * and setter check for null.
     */
    private EditText mOrderMsgEtext;
    private MLSFontTextView mOrderMsgText;

    // 当前选中的促销
    private Order.OrderPromotion mCurrentPromotion;
    // 当前选中的优惠券
    private Order.OrderCoupon mCurrentCoupon;

    /**
     * Read by every section builder; the price builders also cast it to the confirm or detail
     * subtype.
     */
    private OrderShopInfo mOrderShopInfo;

    // 优惠类型
    private final int FAVORABLE_TYPE_REDUCE = 0;
    /**
     * Matched against Order.OrderFavorable.type in initViewShopPriceDetail to pick an icon; a type
     * outside 0 to 3 gets text with no icon.
     */
    private final int FAVORABLE_TYPE_DISCOUNT = 1;
    private final int FAVORABLE_TYPE_COUPON = 2;
    private final int FAVORABLE_TYPE_DELIVERY = 3;

    // 商品条目是否可点击开关，默认 false
    private boolean mIsGoodsClickFlag = false;

    /**
     * Only stores the context and builds nothing; the caller must chain setOrderShopInfo and
     * setOrderType and then call initView.
     */
    public OrderShopInfoLayout(Activity context) {
        super(context);
        mContext = context;
    }

    /**
     * Stores the info, click flag and type, then builds the view at once, so these values are
     * final for what is shown.
     */
    public OrderShopInfoLayout(Activity context, OrderShopInfo orderShopInfo,
            boolean showCoupon, boolean goodsClickFlag, int orderType) {
        super(context);
        this.mContext = context;
        this.mOrderShopInfo = orderShopInfo;

        this.mIsGoodsClickFlag = goodsClickFlag;
        this.mOrderType = orderType;
        initView();
    }

    /**
     * Returns this so the setters can be chained. Calling it after initView has no effect on rows
     * already built.
     */
    public OrderShopInfoLayout setGoodsClickFlag(boolean goodsClickFlag) {
        mIsGoodsClickFlag = goodsClickFlag;
        return this;
    }

    public OrderShopInfoLayout setOrderType(int orderType) {
        mOrderType = orderType;
        return this;
    }

    /**
     * Must be called before initView when the short constructor is used, or the first section
     * builder dereferences null.
     */
    public OrderShopInfoLayout setOrderShopInfo(OrderShopInfo orderShopInfo) {
        mOrderShopInfo = orderShopInfo;
        return this;
    }

    /**
     * Each helper looks up ids inside viewOrderShop before it is attached, and the price helper
     * inflates its stub into the same tree. Calling this again appends a second block, because
     * nothing is removed first.
     */
    public void initView() {

        mLayoutInflater = LayoutInflater.from(mContext);
        View viewOrderShop = mLayoutInflater.inflate(R.layout.order_shop_info_item,
                null);

        initViewShopBasicInfo(viewOrderShop);
        initViewShopService(viewOrderShop);
        initViewShopGoods(viewOrderShop);
        initViewShopPrice(viewOrderShop);
        initViewShopUserMsg(viewOrderShop);
        addView(viewOrderShop);
    }

    private void initViewShopBasicInfo(View parentView) {

        ImageView shopImg = (ImageView) parentView
                .findViewById(R.id.order_shop_icon);
        View shopNameTitle = parentView
                .findViewById(R.id.order_shop_title);
        TextView textview_shopname = (TextView) parentView
                .findViewById(R.id.order_shop_name);
        TextView textview_goods_count = (TextView) parentView
                .findViewById(R.id.order_shop_goods_count);

        textview_shopname.setText(mOrderShopInfo.shop_name);
        // Counts list entries, not units: two entries with amount 3 each show 共2件.
        textview_goods_count.setText("共" + mOrderShopInfo.orderGoodsList.size()
                + "件");
        // Both haitao types hide the shop title and use the haitao icon and main text colour. All
        // other types show the title, the shop icon and the pink name.
        if (mOrderType == ORDER_SHOP_INFO_TYPE_CONFIRM_HAITAO
                || mOrderType == ORDER_SHOP_INFO_TYPE_DETAIL_HAITAO) {
            shopNameTitle.setVisibility(View.GONE);
            shopImg.setImageResource(R.drawable.order_shop_icon_haitao);
            textview_shopname.setTextColor(getResources().getColor(
                    R.color.order_main_text));
        } else {
            shopNameTitle.setVisibility(View.VISIBLE);
            shopImg.setImageResource(R.drawable.me_ico_shop);
            textview_shopname.setTextColor(getResources().getColor(
                    R.color.main_pink));
        }

    }

    /**
     * Wires both contact buttons and then sets their visibility and text by order type. The
     * listeners read mOrderShopInfo at click time, not at build time.
     */
    public void initViewShopService(View parentView) {
        mContactShopLayout = parentView
                .findViewById(R.id.layout_contact_shop);
        TextView customer_service = (TextView) parentView
                .findViewById(R.id.customer_service);
        TextView merchant = (TextView) parentView.findViewById(R.id.merchant);
        customer_service.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The literal is the receiver of equals, so a null im_channel matches no branch
                // and the click does nothing. "0" goes through the QQ flow, "1" opens im_url in a
                // web page, and "2" calls toNativeIM.
                if("0".equals(mOrderShopInfo.im_channel)){
                    popToQQ(mOrderShopInfo);
                }else if("1".equals(mOrderShopInfo.im_channel)){
                    toWapIM(mOrderShopInfo.im_url);
                }else if("2".equals(mOrderShopInfo.im_channel)){
                    toNativeIM(mOrderShopInfo.order_id, mOrderShopInfo.service_type, mOrderShopInfo.shop_id);
                }
            }
        });

        merchant.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the haitao detail type opens shop_url in WebActivity. The other types
                // open the shop page.
                switch (mOrderType) {
                    case ORDER_SHOP_INFO_TYPE_DETAIL_HAITAO:
                    {
                        Intent memberIntent = new Intent(mContext, WebActivity.class);
                        memberIntent.putExtra("uri",mOrderShopInfo.shop_url);
                        memberIntent.putExtra("webtitle", "");
                        mContext.startActivity(memberIntent);
                    }
                        break;
                    default:
                        // The non-haitao path hands shop_id and r to MainActivity as extras.
                        Intent shopIntent = new Intent(mContext, MainActivity.class);
                        shopIntent.putExtra("shop_id", mOrderShopInfo.shop_id);
                        shopIntent.putExtra("r", mOrderShopInfo.r);
                        mContext.startActivity(shopIntent);
                        break;
                }
            }
        });

        // Confirm screens hide the whole contact row. Detail sets the merchant label, and haitao
        // detail shows the merchant button only when there is a shop_url to open.
        switch (mOrderType) {
            case ORDER_SHOP_INFO_TYPE_CONFIRM:
                mContactShopLayout.setVisibility(View.GONE);
                break;
            case ORDER_SHOP_INFO_TYPE_CONFIRM_HAITAO:
                mContactShopLayout.setVisibility(View.GONE);
                break;
            case ORDER_SHOP_INFO_TYPE_DETAIL:
                merchant.setText(mContext.getResources().getString(R.string.order_list_button_item_enter_shop));
                mContactShopLayout.setVisibility(View.VISIBLE);
                break;
            case ORDER_SHOP_INFO_TYPE_DETAIL_HAITAO:
                if(TextUtils.isEmpty(mOrderShopInfo.shop_url)) {
                    // INVISIBLE keeps the button's space in the row, unlike GONE, so the
                    // customer-service button does not shift.
                    merchant.setVisibility(View.INVISIBLE);
                }else{
                    merchant.setVisibility(View.VISIBLE);
                    merchant.setText(mContext.getResources().getString(R.string.order_detail_button_item_enter_shop));
                }
                mContactShopLayout.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * Builds one inflated row per goods entry into the goods container; an empty list leaves the
     * container empty.
     */
    private void initViewShopGoods(View parentView) {

        LinearLayout goods_container = (LinearLayout) parentView
                .findViewById(R.id.layout_order_shop_goods);

        for (int i = 0; i < mOrderShopInfo.orderGoodsList.size(); i++) {
            final OrderGoods orderGoods = mOrderShopInfo.orderGoodsList.get(i);

            // Each row is inflated without a parent and only added to goods_container after its
            // text is filled.
            View goodsInfo = mLayoutInflater.inflate(
                    R.layout.order_goods_item, null);

            ImageView orderGoodsPic = (ImageView) goodsInfo
                    .findViewById(R.id.order_goods_pic);
            TextView orderGoodsTitle = (TextView) goodsInfo
                    .findViewById(R.id.order_goods_title);
            // 退款layout
            View orderRefundLayout = (View) goodsInfo.findViewById(R.id.refund_layout);
            //退款按钮
            TextView orderRefundBtn = (TextView) goodsInfo
                    .findViewById(R.id.refund_btn);
            // 退款状态
            TextView refund_status = (TextView) goodsInfo
                    .findViewById(R.id.textview_refund_status);
            TextView orderGoodsSize = (TextView) goodsInfo
                    .findViewById(R.id.order_goods_size);
            TextView orderGoodsPrice = (TextView) goodsInfo
                    .findViewById(R.id.order_goods_price);
            TextView orderGoodsColor = (TextView) goodsInfo
                    .findViewById(R.id.order_goods_color);
            TextView orderGoodsCount = (TextView) goodsInfo
                    .findViewById(R.id.order_goods_count);
            TextView colorTitle = (TextView) goodsInfo
                    .findViewById(R.id.color_text);
            TextView sizeTitle = (TextView) goodsInfo
                    .findViewById(R.id.size_text);
            ImageView goodsRightArrow = (ImageView) goodsInfo
                    .findViewById(R.id.goods_right_arrow);
            View divider = goodsInfo.findViewById(R.id.order_goods_divider);

            // Only the last row drops its divider: with three entries, i = 2 meets 2 >= 2 and is
            // hidden, while rows 0 and 1 keep theirs.
            if (i >= mOrderShopInfo.orderGoodsList.size() - 1) {
                divider.setVisibility(View.GONE);
            }else {
                divider.setVisibility(View.VISIBLE);
            }

            orderGoodsTitle.setText(orderGoods.goods_title);
            orderGoodsPrice.setText(StringUtils.formatMoneyUnit(orderGoods.price));
            // The colour and size labels come from the data with a full-width colon appended, so
            // the label wording is server-driven.
            colorTitle.setText(orderGoods.color_pre + "：");
            orderGoodsColor.setText(orderGoods.color_value);
            sizeTitle.setText(orderGoods.size_pre + "：");
            orderGoodsSize.setText(orderGoods.size_value);
            orderGoodsCount.setText(orderGoods.amount);

            // With an empty URL no load is started, and the picture view keeps whatever the layout
            // gives it.
            if (!TextUtils.isEmpty(orderGoods.b_pic_url)) {
                Picasso.with(getContext()).load(orderGoods.b_pic_url).into(orderGoodsPic);
            }

            goods_container.addView(goodsInfo);

            // The refund button appears only when refund_url is set. Its click starts WebActivity
            // for a result with request code 100 on the hosting Activity; the cast holds because
            // both constructors take an Activity.
            if (!TextUtils.isEmpty(orderGoods.refund_url)) {
                orderRefundLayout.setVisibility(View.VISIBLE);
                orderRefundBtn.setVisibility(View.VISIBLE);
                orderRefundBtn.setText(orderGoods.refund_button_text);
                orderRefundBtn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 跳转至退款页面
                        Intent refundWebIntent = new Intent(mContext, WebActivity.class);
                        refundWebIntent.putExtra("refund", true);
                        refundWebIntent.putExtra("uri",orderGoods.refund_url);
                        refundWebIntent.putExtra("webtitle", mContext.getResources().getString(R.string.refund_wap_title));
                        ((Activity)mContext).startActivityForResult(refundWebIntent, 100);
                    }
                });
            }
            // Checked separately from the refund URL, so a row can show the button, the status
            // text, both, or neither. The shared layout becomes visible if either one is present.
            if (!TextUtils.isEmpty(orderGoods.refund_status_text)) {
                orderRefundLayout.setVisibility(View.VISIBLE);
                refund_status.setVisibility(View.VISIBLE);
                refund_status.setText(orderGoods.refund_status_text);
            }

            // The arrow and the row click listener are both added only when the flag is true;
            // otherwise the row has no click handling.
            if (mIsGoodsClickFlag) {
                goodsRightArrow.setVisibility(View.VISIBLE);
                goodsInfo.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // TODO 跳转到商品页面详情
                        Toast.makeText(getContext(), " ordershopinfolayout  ItemFlipActivity",
                        Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Both haitao types share one price builder. Detail and confirm each need their own info
     * subtype, and an unknown type inflates no price stub at all.
     */
    private void initViewShopPrice(View parentView) {

        switch (mOrderType) {
            case ORDER_SHOP_INFO_TYPE_CONFIRM:
                initViewShopPriceConfirm(parentView);
                break;
            case ORDER_SHOP_INFO_TYPE_CONFIRM_HAITAO:
                initViewShopPriceHaitao(parentView);
                break;
            case ORDER_SHOP_INFO_TYPE_DETAIL:
                initViewShopPriceDetail(parentView);
                break;
            case ORDER_SHOP_INFO_TYPE_DETAIL_HAITAO:
                initViewShopPriceHaitao(parentView);
                break;
            default:
                break;
        }
    }

    /**
     * If the info is not the confirm subtype, this returns before inflating the stub, so no price
     * section appears.
     */
    private void initViewShopPriceConfirm(View parentView) {
        if (!(mOrderShopInfo instanceof OrderShopInfoConfirm)) {
            return;
        }
        final OrderShopInfoConfirm tempOrderShopInfo = (OrderShopInfoConfirm) mOrderShopInfo;

        ViewStub confirmVs = (ViewStub) parentView
                .findViewById(R.id.layout_order_price_info_confirm);
        // The ids looked up below live in the stub's layout and only exist in parentView after
        // this inflate.
        confirmVs.inflate();

        View promotionView = (View) parentView
                .findViewById(R.id.order_shop_info_promotion_layout);

        View counponView = (View) parentView
                .findViewById(R.id.order_shop_info_coupon_layout);

        final TextView promotionSave = (TextView) parentView
                .findViewById(R.id.order_shop_info_promotion_save);
        final TextView promotionSaveDetail = (TextView) parentView
                .findViewById(R.id.order_shop_info_promotion_save_detail);
        View promotionArrowIcon = (View) parentView
                .findViewById(R.id.order_shop_info_promotion_arrow);

        // A non-empty promotion list gets an arrow and opens the chooser. An empty list hides the
        // row, and the loop below then selects nothing.
        if (tempOrderShopInfo.mOrderShopPromotionList
                .size() > 0) {
            promotionArrowIcon.setVisibility(View.VISIBLE);
            promotionView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChooseCouponDialog(mContext, R.style.Theme_at_her, tempOrderShopInfo.mOrderShopPromotionList,
                            new ChooseCouponDialog.ItemClickCallbackListenner() {
                                @Override
                                public void itemClick(Order.OrderPrivilege promotion) {
                                    // The cast assumes the chooser hands back items from the
                                    // promotion list. The refresh broadcast lets a receiver
                                    // recompute the order after the choice changes.
                                    mCurrentPromotion = (Order.OrderPromotion) promotion;
                                    promotionSave.setText(mCurrentPromotion.price_show);
                                    promotionSaveDetail.setText(mCurrentPromotion.choise_title);
                                    mContext.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderinit"));
                                }
                            }, ChooseCouponDialog.CHOOSE_DIALOG_TYPE_PROMOTION).show();
                }
            });
        } else {
            promotionView.setVisibility(View.GONE);
        }
        // Sets the initial selection from the server flags. If several entries are checked, the
        // last one wins: with A and B both checked, B is kept. If none is checked,
        // mCurrentPromotion keeps its current value and the texts keep their layout defaults.
        for (Order.OrderPrivilege checkPrivilege : tempOrderShopInfo.mOrderShopPromotionList) {
            if (checkPrivilege.is_check) {
                mCurrentPromotion = (Order.OrderPromotion) checkPrivilege;
                promotionSave.setText(mCurrentPromotion.price_show);
                promotionSaveDetail.setText(mCurrentPromotion.choise_title);
            }
        }

        final TextView couponSave = (TextView) parentView
                .findViewById(R.id.order_shop_info_coupon_save);
        final TextView couponSaveDetail = (TextView) parentView
                .findViewById(R.id.order_shop_info_coupon_save_detail);
        View couponArrowIcon = (View) parentView
                .findViewById(R.id.order_shop_info_coupon_arrow);

        // Same pattern as promotions: a non-empty list gets an arrow and the chooser, and an empty
        // list hides the coupon row.
        if (tempOrderShopInfo.mOrderShopCouponList
                .size() > 0) {
            couponArrowIcon.setVisibility(View.VISIBLE);
            counponView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ChooseCouponDialog(mContext, R.style.Theme_at_her, tempOrderShopInfo.mOrderShopCouponList,
                            new ChooseCouponDialog.ItemClickCallbackListenner() {
                                @Override
                                public void itemClick(Order.OrderPrivilege coupon) {
                                    // Stores the pick for getSelectedCoupon and sends the same
                                    // refresh broadcast as the promotion chooser.
                                    mCurrentCoupon = (Order.OrderCoupon) coupon;
                                    couponSave.setText(mCurrentCoupon.price_show);
                                    couponSaveDetail.setText(mCurrentCoupon.choise_title);
                                    mContext.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderinit"));
                                }
                            }, ChooseCouponDialog.CHOOSE_DIALOG_TYPE_COUPON).show();
                }
            });
        } else {
            counponView.setVisibility(View.GONE);
        }

        // The last checked coupon becomes the initial selection, exactly as in the promotion loop.
        for (Order.OrderPrivilege checkCoupon : tempOrderShopInfo.mOrderShopCouponList) {
            if (checkCoupon.is_check) {
                mCurrentCoupon = (Order.OrderCoupon) checkCoupon;
                couponSave.setText(mCurrentCoupon.price_show);
                couponSaveDetail.setText(mCurrentCoupon.choise_title);
            }
        }

        TextView freightSaveText = (TextView) parentView
                .findViewById(R.id.order_shop_info_freight);
        TextView freightSaveDetailText = (TextView) parentView
                .findViewById(R.id.order_shop_info_freight_detail);

        // The freight amount is always shown; its detail line is hidden when freight_show is
        // empty.
        freightSaveText.setText(StringUtils.formatMoneyUnit(tempOrderShopInfo.freight));
        if (TextUtils.isEmpty(tempOrderShopInfo.freight_show)) {
            freightSaveDetailText.setVisibility(View.GONE);
        } else {
            freightSaveDetailText.setVisibility(View.VISIBLE);
            freightSaveDetailText.setText(tempOrderShopInfo.freight_show);
        }

        TextView totalPriceText = (TextView) parentView
                .findViewById(R.id.order_shop_info_total_price_text);
        View totalSaveLayout = (View) parentView
                .findViewById(R.id.order_shop_info_total_save);
        TextView totalSaveText = (TextView) parentView
                .findViewById(R.id.order_shop_info_total_save_text);

        // The total comes from the base info fields. The savings row appears only when
        // favorable_credit is non-empty.
        totalPriceText.setText(StringUtils.formatMoneyUnit(mOrderShopInfo.total_price));
        if (TextUtils.isEmpty(tempOrderShopInfo.favorable_credit)) {
            totalSaveLayout.setVisibility(View.GONE);
        } else {
            totalSaveLayout.setVisibility(View.VISIBLE);
            totalSaveText.setText(StringUtils.formatMoneyUnit(tempOrderShopInfo.favorable_credit));
        }

    }

    /**
     * Returns without inflating the detail stub unless the info is the detail subtype.
     */
    private void initViewShopPriceDetail(View parentView) {
        if (!(mOrderShopInfo instanceof OrderShopInfoDetail)) {
            return;
        }
        OrderShopInfoDetail tempOrderShopInfo = (OrderShopInfoDetail) mOrderShopInfo;
        ViewStub detailVs = (ViewStub) parentView
                .findViewById(R.id.layout_order_price_info_detail);
        detailVs.inflate();

        View promotionView = (View) parentView
                .findViewById(R.id.order_shop_info_promotion_layout);
        LinearLayout promotionSaveDetail = (LinearLayout) parentView
                .findViewById(R.id.order_shop_info_promotion_detail);

        // One text view is built per favorable entry. removeAllViews clears any children the
        // layout starts with before they are added.
        if (tempOrderShopInfo.mOrderShopFavorables.size() > 0) {

            promotionView.setVisibility(View.VISIBLE);
            promotionSaveDetail.removeAllViews();

            for (int i = 0; i < tempOrderShopInfo.mOrderShopFavorables.size(); i++) {

                Order.OrderFavorable favorable = tempOrderShopInfo.mOrderShopFavorables
                        .get(i);

                MLSFontTextView promotionTextView = new MLSFontTextView(
                        mContext);
                promotionTextView.setTextColor(getResources().getColor(
                        R.color.valnorix_gray));
                promotionTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimension(
                                R.dimen.order_text_standerd_size_1));
                promotionTextView.setText(favorable.word);

                Drawable drawable = null;
                switch (favorable.type) {
                    case FAVORABLE_TYPE_REDUCE:
                        drawable = getResources().getDrawable(
                                R.drawable.order_ico_full_reduction);
                        break;
                    case FAVORABLE_TYPE_DISCOUNT:
                        drawable = getResources().getDrawable(
                                R.drawable.order_ico_discount);
                        break;
                    case FAVORABLE_TYPE_COUPON:
                        drawable = getResources().getDrawable(
                                R.drawable.order_ico_coupon);
                        break;
                    case FAVORABLE_TYPE_DELIVERY:
                        drawable = getResources().getDrawable(
                                R.drawable.order_ico_free_delivery);
                        break;
                    default:
                        break;
                }
                if (drawable != null) {
                    // setCompoundDrawables draws nothing without bounds, so the bounds are set to
                    // the drawable's minimum size, with a 5dp gap to the text.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    promotionTextView.setCompoundDrawables(drawable, null, null,
                            null);
                    int drawblePadding = DisplayUtil.dipToPixels(mContext, 5);
                    promotionTextView.setCompoundDrawablePadding(drawblePadding);
                }

                LinearLayout.LayoutParams promotionLp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                promotionLp.gravity = Gravity.RIGHT;
                // The upper bound holds for every index in the loop, so every entry but the first
                // gets 5dp above it. With three entries, i = 0 has no margin and i = 1 and 2 get
                // 5dp.
                if (i > 0
                        && i <= tempOrderShopInfo.mOrderShopFavorables.size() - 1) {
                    promotionLp.topMargin = DisplayUtil.dipToPixels(mContext, 5);
                }

                promotionSaveDetail.addView(promotionTextView, promotionLp);
            }

        } else {
            // With no favorables, the whole promotion row is hidden.
            promotionView.setVisibility(View.GONE);
        }

        TextView freightSaveText = (TextView) parentView
                .findViewById(R.id.order_shop_info_freight);
        freightSaveText.setText(StringUtils.formatMoneyUnit(tempOrderShopInfo.freight));

        // The paid field shows total_price from the detail info.
        TextView totalPriceText = (TextView) parentView
                .findViewById(R.id.order_shop_info_paid);
        totalPriceText.setText(StringUtils.formatMoneyUnit(tempOrderShopInfo.total_price));

    }

    /**
     * Used for both haitao types. It reads only base-class fields, so no subtype check is needed
     * before inflating its stub.
     */
    private void initViewShopPriceHaitao(View parentView) {
        ViewStub haiTaoVs = (ViewStub) parentView
                .findViewById(R.id.layout_order_price_info_haitao);
        haiTaoVs.inflate();

        TextView haitaoTotalPriceCNYText = (TextView) parentView
                .findViewById(R.id.order_haitao_total_price_cny);
        haitaoTotalPriceCNYText
                .setText(StringUtils.formatMoneyUnit(mOrderShopInfo.goods_total_price));

        TextView haitaoTotalPriceUSDText = (TextView) parentView
                .findViewById(R.id.order_haitao_total_price_usd);
        // The USD figure is wrapped only when present: "12.50" shows as "($12.50)". Otherwise the
        // view keeps its layout text.
        if (!TextUtils.isEmpty(mOrderShopInfo.total_price_usd)) {
            haitaoTotalPriceUSDText.setText("($" + mOrderShopInfo.total_price_usd
                    + ")");
        }

        TextView haitaoTariffText = (TextView) parentView
                .findViewById(R.id.order_haitao_tariff);
        haitaoTariffText.setText(StringUtils.formatMoneyUnit(mOrderShopInfo.tariff));

        TextView haitaoExchangeRateLabel = (TextView) parentView
                .findViewById(R.id.order_haitao_exchange_rate_label);
        TextView haitaoExchangeRateText = (TextView) parentView
                .findViewById(R.id.order_haitao_exchange_rate);

        TextView haitaoExpressLabel = (TextView) parentView
                .findViewById(R.id.order_haitao_express_label);
        TextView haitaoExpressText = (TextView) parentView
                .findViewById(R.id.order_haitao_express);

        haitaoExpressText.setText(StringUtils.formatMoneyUnit(mOrderShopInfo.freight));
        // With an exchange rate, the two rows show the rate and then the express fee. Without one,
        // both rows are relabelled and shift up: the first shows the express fee and the second
        // the total_price.
        if (!TextUtils.isEmpty(mOrderShopInfo.exchange_rate)) {
            haitaoExchangeRateLabel.setText(mContext.getResources().getString(R.string.order_confirm_haitao_textview_exchange_rate));
            haitaoExchangeRateText.setText(mOrderShopInfo.exchange_rate);
            haitaoExpressLabel.setText(mContext.getResources().getString(R.string.order_confirm_textview_express));
            haitaoExpressText
                    .setText(StringUtils.formatMoneyUnit(mOrderShopInfo.freight));
        } else {
            haitaoExchangeRateLabel.setText(mContext.getResources().getString(R.string.order_confirm_textview_express));
            haitaoExchangeRateText
                    .setText(StringUtils.formatMoneyUnit(mOrderShopInfo.freight));
            haitaoExpressLabel.setText(mContext.getResources().getString(R.string.order_confirm_haitao_textview_totalprice));
            haitaoExpressText
                    .setText(StringUtils.formatMoneyUnit(mOrderShopInfo.total_price));
        }

    }

    /**
     * Confirm types show the editable message box and hide the read-only text. All other types
     * hide the box and show the stored comment only when it is non-empty.
     */
    private void initViewShopUserMsg(View parentView) {

        View orderMessageEtextView = (View) parentView
                .findViewById(R.id.layout_order_message_edit);
        mOrderMsgEtext = (EditText) parentView
                .findViewById(R.id.order_message);
        View mOrderMsgTextView = (View) parentView
                .findViewById(R.id.order_message_text_layout);
        mOrderMsgText = (MLSFontTextView) parentView
                .findViewById(R.id.order_message_text);

        if (mOrderType == ORDER_SHOP_INFO_TYPE_CONFIRM
                || mOrderType == ORDER_SHOP_INFO_TYPE_CONFIRM_HAITAO) {
            orderMessageEtextView.setVisibility(View.VISIBLE);
            mOrderMsgTextView.setVisibility(View.GONE);
        } else {
            orderMessageEtextView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(mOrderShopInfo.comment)) {
                mOrderMsgTextView.setVisibility(View.GONE);
            } else {
                mOrderMsgTextView.setVisibility(View.VISIBLE);
                mOrderMsgText.setText(mOrderShopInfo.comment);
            }
        }
    }

    /**
     * Returns "" before initView has assigned the edit box. After that it returns whatever is
     * typed, including on non-confirm screens where the box is hidden.
     */
    public String getOrderMsgEditText() {
        return mOrderMsgEtext == null ? "" : mOrderMsgEtext.getText()
                .toString();
    }

    /**
     * Does nothing before initView, so a message set earlier is lost.
     */
    public void setOrderMsgEditText(String content) {
        if (mOrderMsgEtext != null) {
            mOrderMsgEtext.setText(content);
        }
    }

    /**
     * Null until the confirm price section finds a checked coupon or the user picks one. It is
     * never set on other order types.
     */
    public Order.OrderCoupon getSelectedCoupon() {
        return mCurrentCoupon;
    }

    /**
     * Follows the same rules as getSelectedCoupon, for the promotion chooser.
     */
    public Order.OrderPromotion getSelectedPromotion() {
        return mCurrentPromotion;
    }

    /**
     * Reads the shop id straight from the info, so it needs mOrderShopInfo to be set.
     */
    public String getShopId(){
        return mOrderShopInfo.shop_id;
    }
    
    private void toNativeIM(final String order_id, final String service_type, final String shop_id) {
        //TODO 跳转Native IM
    }

    
    /**
     * Opens the chat page URL in WebActivity with an empty title, using the same extras as the
     * haitao merchant button.
     */
    private void toWapIM(final String im_url) {
        Intent imIntent = new Intent(mContext, WebActivity.class);
        imIntent.putExtra("uri", im_url);
        imIntent.putExtra("webtitle", "");
        mContext.startActivity(imIntent);
    }
    
    /**
     * POP TO QQ .
     * 
     * @param shopIntroV1
     */
    private void popToQQ(final OrderShopInfo shopIntroV1) {
        // An empty qq number shows a toast for 2000 ms and stops here, before the statistic is
        // posted.
        if (TextUtils.isEmpty(shopIntroV1.qq)) {
            CustomToast.makeText(getContext(), R.string.im_qq_empty, 2000).show();
            return;
        } else {
            // Posts a contact-customer event carrying r and position "1" before either QQ path
            // runs.
            StatisticsRequestV1.postEventStatistic("statistics/contact_customer",
                    new String[]{"r", "pos"}, new String[]{shopIntroV1.r, "1"});
            // The stored counter decides whether the confirm dialog is shown. Counts 0, 1 and 2
            // show it, and the fourth contact with a count of 3 goes straight to QQ.
            if (ValnorixPrefences.getContactShopQQTimes(getContext()) > 2) {
                if (shopIntroV1 != null) {
                    QQUtil.sendMsg(getContext(), shopIntroV1.qq, "");
                }
            } else {
                new MessageBoxDialog.Builder(getContext(), 2)
                        .setMessageAndStyle(R.string.danbao_to_qq_title,
                                R.style.MessageBoxMessageStyle)
                        .setOtherButton(R.string.danbao_btn_toqq,
                                R.style.DoneButtonStyle, 0,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        if (shopIntroV1 != null) {
                                            QQUtil.sendMsg(getContext(),
                                                    shopIntroV1.qq, "");
                                        }
                                        dialog.dismiss();
                                    }
                                })
                        .setCancelButton(R.string.cancel,
                                R.style.CancelButtonStyle, 0,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                        dialog.dismiss();

                                    }
                                }).create().show();
                // The increment follows show() rather than either button listener, so it counts
                // dialogs shown even when the user cancels.
                ValnorixPrefences.setContactShopQQTimes(
                        getContext(),
                        ValnorixPrefences.getContactShopQQTimes(getContext()) + 1);
            }
        }
    }
}
