/*
 * Flattens a shopping cart into list rows, with a header row for each shop followed by one row per
 * goods item of that shop, and binds each row's checkbox, prices, promotions, quantity stepper and
 * discount countdown. getCount, getItem, getItemViewType, isFirstGoods and isLastGoods all walk
 * carList.data.info with the same position arithmetic. The helper of every inflated row is kept in
 * stores or goods, so a change in one row can be pushed to other visible rows: a shop checkbox
 * sets its goods checkboxes, and goods checkbox listeners resync the shop checkboxes and store
 * totals. Selection is mirrored into the shared DataCenter.select_goods list, with a broadcast on
 * each real change, and quantity and deletion events go to the Messenger. setCarList must be
 * called before the list draws, because only getCount tolerates a null cart.
 */
package com.valnorix.hd.shoppingcart.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.doota.coupon.dialog.CouponListDialog;
import com.valnorix.hd.shoppingcart.model.CarList;
import com.valnorix.hd.shoppingcart.msg.Messenger;
import com.valnorix.hd.shoppingcart.view.ShadeImageView;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.CountAdjustView;
import com.valnorix.hd.view.CountdownChronometer;
import com.valnorix.hd.view.CustomTextView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAdapter extends BaseAdapter {
    /**
     * These values must match what getItemViewType returns (0 for a shop header, 1 otherwise),
     * because getView picks the layout and binder by comparing against them.
     */
    private static final int TYPE_STORE = 0;
    private static final int TYPE_GOODS = 1;

    /**
     * These hold one helper per inflated row view, added only when getView inflates a new view.
     * Recycled views keep their entry, so each helper's param is whatever item was bound to that
     * view most recently.
     */
    private List<AdapterViewHelper<CarList.ShopItem>> stores = new ArrayList<AdapterViewHelper<CarList.ShopItem>>();
    private List<AdapterViewHelper<CarList.Goods>> goods = new ArrayList<AdapterViewHelper<CarList.Goods>>();

    private CarList carList;
    private Context context;

    public ShoppingCartAdapter(Context context) {
        this.context = context;
    }

    /**
     * Does not notify observers; the list shows the new cart only after the caller calls
     * notifyDataSetChanged.
     */
    public void setCarList(CarList carList) {
        this.carList = carList;
    }

    @Override
    public int getCount() {
        // Counts one row per shop plus one per goods item. For example, shops with 2 and 3 goods
        // give 1+2+1+3 = 7 rows. A missing cart, data or info list yields 0.
        int count = 0;
        if (null != carList && null != carList.data && null != carList.data.info) {
            for (CarList.ShopItem shop_item : carList.data.info) {
                count++;
                if (null != shop_item.goods) {
                    count += shop_item.goods.size();
                }
            }
        }
        return count;
    }

    // Each shop row is followed by one row per goods of that shop.
    @Override
    public Object getItem(int position) {
        // Here index is the position of the current shop's header. Example with shops of 2 and 3
        // goods: position 4 skips shop one (header 0, goods 1 to 2), reaches index 3 for shop two,
        // then 4-4 = 0 selects that shop's first goods. Positions past the end return null.
        int index = 0;
        Object object = null;
        for (CarList.ShopItem shop_item : carList.data.info) {
            if (index == position) {
                object = shop_item;
                break;
            }
            ++index;
            if (null != shop_item.goods && position - index < shop_item.goods.size()
                    && position - index >= 0) {
                object = shop_item.goods.get(position - index);
                break;
            }
            if (null != shop_item.goods) {
                index += shop_item.goods.size();
            }
        }
        return object;
    }

    /**
     * shop.selectAll updates the model first. Setting each bound goods checkbox then fires that
     * row's OnCheckedChangeListener, which updates DataCenter and totals for goods that are able.
     */
    private void selectGoodsByShop(CarList.ShopItem shop, boolean b, boolean include_disable_goods) {
        shop.selectAll(b, include_disable_goods);
        for (AdapterViewHelper<CarList.Goods> helper : goods) {
            // Only goods rows whose current param belongs to this shop are touched. Rows not bound
            // right now pick up the new isSelect the next time getView runs.
            if (shop.goods.contains(helper.getParam())) {
                helper.findViewById(CheckBox.class, R.id.check_box).setChecked(b);
            }
        }
    }

    /**
     * Re-derives every bound shop checkbox from the model. It runs after any single goods item
     * changes, so a shop's box follows whether all of its goods are selected.
     */
    private void checkStoreSelected() {
        for (int i = 0; i < stores.size(); i++) {
            AdapterViewHelper<CarList.ShopItem> holder = stores.get(i);
            if (null == holder) {
                continue;
            }
            CarList.ShopItem shop = holder.getParam();
            holder.findViewById(CheckBox.class, R.id.check_box).setChecked(shop.isSelected(false));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private void addToDataCenter(CarList.Goods goods) {

        // Disabled goods are never added, and the contains check keeps the shared list free of
        // duplicates. The broadcast is sent only when the list actually grew.
        if (goods.isAble() && !DataCenter.select_goods.contains(goods)) {
            DataCenter.select_goods.add(goods);
            sendSelectChangeBroadcast();
        }
    }

    private void sendSelectChangeBroadcast() {
        // Receivers can use the className extra, the simple class name of the hosting context, to
        // tell which screen caused the selection change.
        Intent intent = new Intent("com.valnorix.app.action.refresh.goods");

        intent.putExtra("className", context.getClass().getSimpleName());
        context.sendBroadcast(intent);
    }

    private void removeGoodsForDataCenter(CarList.Goods goods) {
        // List.remove returns false when the goods item was not present, so no broadcast is sent
        // for a no-op removal.
        if (DataCenter.select_goods.remove(goods)) {
            sendSelectChangeBroadcast();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The type is computed before inflating so that a new view gets the matching layout.
        // Because getViewTypeCount returns 2, the ListView recycles a convertView only into rows
        // of the same type, so the cast of its tag below holds.
        final int type = getItemViewType(position);
        final Object object = getItem(position);

        if (null == convertView) {
            convertView = View.inflate(context, type == TYPE_STORE ? R.layout.shopping_cart_store_item
                    : R.layout.shopping_cart_goods_item, null);
            if (type == TYPE_STORE) {
                AdapterViewHelper<CarList.ShopItem> holder = new AdapterViewHelper<CarList.ShopItem>(
                        convertView);
                stores.add(holder);
                convertView.setTag(holder);
            } else {
                AdapterViewHelper<CarList.Goods> holder = new AdapterViewHelper<CarList.Goods>(convertView);
                goods.add(holder);
                convertView.setTag(holder);
            }
        }

        if (type == TYPE_STORE) {
            initShopView(convertView, (CarList.ShopItem) object);
        } else if (type == TYPE_GOODS) {
            initGoodsView(convertView, (CarList.Goods) object, position);
        }
        return convertView;
    }

    private void initShopView(View convertView, final CarList.ShopItem shop_item) {

        // The param is stored before any listener is set, so selectGoodsByShop and
        // checkStoreSelected see this view's current shop.
        @SuppressWarnings("unchecked")
        final AdapterViewHelper<CarList.ShopItem> holder = (AdapterViewHelper<CarList.ShopItem>) convertView
                .getTag();
        holder.setParam(shop_item);
        holder.findViewById(CheckBox.class, R.id.check_box).setChecked(shop_item.isSelected(false));
        // A shop whose goods are all disabled cannot be selected as a whole.
        holder.findViewById(CheckBox.class, R.id.check_box).setEnabled(!shop_item.allGoodsDisabled());

        holder.findViewById(CheckBox.class, R.id.check_box).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        // At click time the CheckBox has already toggled, so isChecked is the new
                        // state chosen by the user.
                        boolean b = ((CheckBox) holder.findViewById(CheckBox.class, R.id.check_box))
                                .isChecked();
                        // Disabled goods are excluded from the model update. The loop below still
                        // visits them, but addToDataCenter ignores goods that are not able.
                        selectGoodsByShop(shop_item, b, false);
                        ((CheckBox) holder.findViewById(CheckBox.class, R.id.check_box)).setChecked(b);
                        for (CarList.Goods goods : shop_item.goods) {
                            if (b) {
                                addToDataCenter(goods);
                            } else {
                                removeGoodsForDataCenter(goods);
                            }
                        }
                    }
                });

        holder.findViewById(TextView.class, R.id.store_name).setText(shop_item.shop_name);

        View.OnClickListener goto_shop = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        holder.findById(R.id.content).setOnClickListener(goto_shop);

        // 促销信息
        if (null != shop_item.campaign_info && !shop_item.campaign_info.isEmpty()) {
            // At most the first two campaign entries are shown. The second icon and text are
            // hidden when only one exists, so a recycled view does not keep a stale second line.
            CarList.CampaignInfo campaign_info = shop_item.campaign_info.get(0);
            setPromotionIcon(campaign_info.type, holder.findViewById(ImageView.class, R.id.promotion_ico_1));
            holder.findViewById(TextView.class, R.id.promotion_text_1).setText(campaign_info.text);
            if (shop_item.campaign_info.size() > 1) {
                campaign_info = shop_item.campaign_info.get(1);
                setPromotionIcon(campaign_info.type, holder.findViewById(ImageView.class, R.id.promotion_ico_2));
                holder.findViewById(TextView.class, R.id.promotion_text_2).setText(campaign_info.text);
                holder.findById(R.id.promotion_ico_2).setVisibility(View.VISIBLE);
                holder.findById(R.id.promotion_text_2).setVisibility(View.VISIBLE);
            } else {
                holder.findById(R.id.promotion_ico_2).setVisibility(View.GONE);
                holder.findById(R.id.promotion_text_2).setVisibility(View.GONE);
            }
            holder.findById(R.id.promotion_lay).setVisibility(View.VISIBLE);
        } else {
            holder.findById(R.id.promotion_lay).setVisibility(View.GONE);
        }

        // 优惠措施
        if (null != shop_item.coupon_info && null != shop_item.coupon_info.coupon_applys
                && !shop_item.coupon_info.coupon_applys.isEmpty()) {
            holder.findById(R.id.coupon_lay).setVisibility(View.VISIBLE);
            holder.findById(R.id.coupon_lay).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CouponListDialog couponDialog = new CouponListDialog((Activity) context,
                            R.style.Theme_at_her);
                    couponDialog.setCouponList(shop_item.coupon_info.coupon_applys, carList.r,
                            context.getString(R.string.profile_text_coupon), shop_item.shop_id, "cart_list");
                    couponDialog.setCouponRemark(shop_item.coupon_info.remark);
                    couponDialog.show();
                }
            });
            setPromotionIcon(shop_item.coupon_info.type, holder.findViewById(ImageView.class, R.id.promotion_ico_3));
            holder.findViewById(TextView.class, R.id.promotion_text_3).setText(shop_item.coupon_info.text);

            holder.findById(R.id.coupon_lay).setVisibility(View.VISIBLE);
            holder.findById(R.id.coupon_lay).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CouponListDialog couponDialog = new CouponListDialog((Activity) context,
                            R.style.Theme_at_her);
                    couponDialog.setCouponList(shop_item.coupon_info.coupon_applys, carList.r,
                            context.getString(R.string.profile_text_coupon), shop_item.shop_id, "cart_list");
                    couponDialog.setCouponRemark(shop_item.coupon_info.remark);
                    couponDialog.show();
                }
            });
        } else {
            holder.findById(R.id.coupon_lay).setVisibility(View.GONE);
        }

        // This is the last setOnClickListener call on coupon_lay, so it is the one in effect: a
        // tap posts message 88 to the Messenger with the shop under the key "model".
        holder.findById(R.id.coupon_lay).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Messenger.getInstance().sendMessage(88, "model", shop_item);
            }
        });

    }

    private void initGoodsView(View convertView, final CarList.Goods goods, final int position) {
        @SuppressWarnings("unchecked")
        final AdapterViewHelper<CarList.Goods> holder = (AdapterViewHelper<CarList.Goods>) convertView
                .getTag();
        // The param must be updated before the listeners below are set, so that changeStoreTotal
        // and selectGoodsByShop match this view to the goods item it now shows.
        holder.setParam(goods);

        ((CountdownChronometer) holder.findViewById(CountdownChronometer.class, R.id.count_down))
                .stop();
        holder.findViewById(TextView.class, R.id.goods_price).setText(
                StringUtils.formatMoney(goods.goods_activity_price));
        // The original price is shown struck through only when it differs from the activity price;
        // otherwise it is hidden, so recycled rows do not show an old value.
        if (goods.goods_price_origial != goods.goods_activity_price) {
            holder.findViewById(TextView.class, R.id.goods_origin_price).setText(
                    StringUtils.formatMoney(goods.goods_price_origial));
            holder.findViewById(TextView.class, R.id.goods_origin_price).getPaint()
                    .setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            holder.findViewById(TextView.class, R.id.goods_origin_price).setVisibility(View.VISIBLE);
        } else {
            holder.findViewById(TextView.class, R.id.goods_origin_price).setVisibility(View.GONE);
        }

        ((CheckBox) holder.findViewById(CheckBox.class, R.id.check_box))
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean b) {
                        if (goods.isAble()) {
                            goods.isSelect = b;
                            checkStoreSelected();
                            ((CheckBox) holder.findViewById(CheckBox.class, R.id.check_box)).setChecked(b);
                            Messenger.getInstance().sendMessageTo(context, Messenger.MSG_CHANGE_TOTAL_STATE);
                            changeStoreTotal(goods);
                            if (b) {
                                addToDataCenter(goods);
                            } else {
                                removeGoodsForDataCenter(goods);
                            }
                        }
                    }
                });

        ((CheckBox) holder.findViewById(CheckBox.class, R.id.check_box)).setChecked(goods.isSelect);

        View.OnClickListener goto_goods = new View.OnClickListener() {
            public void onClick(View v) {
            }
        };
        ViewGroup content = holder.findViewById(ViewGroup.class, R.id.content);
        content.setOnClickListener(goto_goods);
        holder.findViewById(CustomTextView.class, R.id.goods_title).setText(goods.goods_title);
        // At least two props are required. The first fills text_color and the second fills
        // text_size, and each shows "name：value" only when is_show is "1".
        CarList.Prop p1 = goods.prop.get(0);
        CarList.Prop p2 = goods.prop.get(1);
        if ("1".equals(p2.is_show)) {
            holder.findViewById(CustomTextView.class, R.id.text_size).setText(p2.name + "：" + p2.value);
        } else {
            holder.findViewById(CustomTextView.class, R.id.text_size).setText("");
        }
        if ("1".equals(p1.is_show)) {
            holder.findViewById(CustomTextView.class, R.id.text_color).setText(p1.name + "：" + p1.value);
        } else {
            holder.findViewById(CustomTextView.class, R.id.text_color).setText("");
        }

        if (!TextUtils.isEmpty(goods.b_pic_url)) {
            Picasso.with(context).load(goods.b_pic_url)
                    .into(holder.findViewById(ImageView.class, R.id.goods_pic));
        }

        // Within a shop, the first goods row gets the drawable background and every following row
        // gets plain white; padding is preserved in both cases.
        if (this.isFirstGoods(position)) {
            DisplayUtil.setBackgroundKeepPadding(content, R.drawable.shoppingcart_bg_business_information);
        } else {
            DisplayUtil.setBackgroundColorKeepPadding(content, Color.WHITE);
        }

        // The footer with item count and shop total appears only on the last goods row of each
        // shop. The divider is then removed again on the very last row of the whole list.
        if (!this.isLastGoods(position)) {
            holder.findById(R.id.goods_lay_bottom).setVisibility(View.GONE);
            holder.findById(R.id.lay_line).setVisibility(View.GONE);
        } else {
            holder.findById(R.id.lay_line).setVisibility(View.VISIBLE);
            CarList.ShopItem si = findShopItemByGoods(goods);
            if (si != null) {
                holder.findViewById(TextView.class, R.id.store_goods_num).setText("共" + si.count + "件商品");
                holder.findViewById(TextView.class, R.id.store_total).setText(
                        StringUtils.formatMoney(si.getTotalPrice(true)));
            }
            holder.findViewById(ViewGroup.class, R.id.goods_lay_bottom).setVisibility(View.VISIBLE);
        }
        if (position == this.getCount() - 1) {
            holder.findById(R.id.lay_line).setVisibility(View.GONE);
        }

        final CountAdjustView countAjustView = holder.findViewById(CountAdjustView.class,
                R.id.count_ajust_view);
        // The old listener is cleared first so that setting the limits and the initial count
        // cannot fire a listener still bound to the goods item this view showed before.
        countAjustView.setOnCountAdjustListener(null);
        // The minimum is 1 when stock is positive and 0 when stock is 0.
        countAjustView.setMinCount(Math.min(1, goods.stock));
        // The maximum is the smallest of the app-wide cap, the stock and, for limited goods,
        // limit_num. For example, stock 7 and limit_num 3 give a maximum of 3.
        int max = Math.min(AppConstants.MAX_SHOPPING_COUNT, goods.stock);
        if (goods.isLimitGoods()) {
            max = Math.min(max, goods.limit_num);
        }
        countAjustView.setMaxCount(max);
        countAjustView.initCount(goods.ajust_amount);
        countAjustView.setOnCountAdjustListener(new CountAdjustView.OnCountAdjustListener() {
            @Override
            public void onCountChanged(int count, boolean over_max, boolean over_min) {
                if (over_max) {
                    String toastStr = null;
                    // The toast text is chosen by which cap the count equals, checked in this
                    // order: purchase limit, app-wide maximum, then stock.
                    if (goods.isLimitGoods() && goods.limit_num == count) {
                        toastStr = String.format(
                                context.getResources().getString(R.string.to_buy_ceiling), count);
                    } else if (AppConstants.MAX_SHOPPING_COUNT == count) {
                        toastStr = String.format(
                                context.getResources().getString(R.string.text_max_shopping_num), count);
                    } else if (goods.stock == count) {
                        toastStr = String.format(
                                context.getResources().getString(R.string.text_stock_not_enough), count);
                    }
                    CustomToast.makeText(context, toastStr, 2000).show();
                } else if (over_min) {
                    // Stepping below the minimum asks the host to delete this goods item,
                    // identified by its sid under "id". Nothing else is updated here.
                    Messenger.getInstance().sendMessageTo(context, Messenger.MSG_DELETE_GOODS, "id", goods.sid);
                    return;
                } else if (goods.ajust_amount != count) {
                    goods.ajust_amount = count;
                    changeStoreTotal(goods);
                    Messenger.getInstance().sendMessageTo(context, Messenger.MSG_CHANGE_TOTAL_STATE);
                    Messenger.getInstance().sendMessageTo(context, Messenger.MSG_UPDATE_GOODS);
                }

            }
        });

        if (goods.isOnShelf() && goods.stock > 0) {
            CarList.GoodsPromote gp = null;

            if (null != goods.goods_promote) {
                // Only the first entry whose "type" is "discount" is used; entries without a type
                // are skipped.
                for (Object promote : goods.goods_promote) {

                    JsonObject jo = (JsonObject) promote;
                    if (!jo.has("type")) {
                        continue;
                    }

                    JsonElement je = jo.get("type");
                    if (null == je) {
                        continue;
                    }

                    if ("discount".equals(je.getAsString())) {
                        gp = new Gson().fromJsonWithNoException(jo.toString(),
                                CarList.GoodsPromote.class);
                        break;
                    }

                }
            }

            if (null != gp) {
                holder.findViewById(TextView.class, R.id.activity_title).setText(gp.title);

                // Both fields must be decimal strings, or Long.parseLong throws. They are read as
                // seconds.
                long end_time = Long.parseLong(gp.end_time);
                long current_time = Long.parseLong(gp.current_time);

                // The remaining time is measured on the server's clock and then anchored to the
                // device clock. For example, end 1000 and current 940 give target = now + 60000
                // ms, however far the device clock differs from the server.
                long target = (end_time - current_time) * 1000 + System.currentTimeMillis();
                ((CountdownChronometer) holder.findViewById(CountdownChronometer.class, R.id.count_down))
                        .setCustomChronoFormat(getChronoFormat(target));
                ((CountdownChronometer) holder.findViewById(CountdownChronometer.class, R.id.count_down))
                        .setBase(target);
                ((CountdownChronometer) holder.findViewById(CountdownChronometer.class, R.id.count_down))
                        .start();
                holder.findViewById(View.class, R.id.discount_info).setVisibility(View.VISIBLE);
            } else {
                holder.findViewById(View.class, R.id.discount_info).setVisibility(View.GONE);
            }
        }

        // Off-shelf or zero-stock goods never show the discount block, even when a promotion
        // exists.
        if (!goods.isOnShelf() || goods.stock == 0) {
            holder.findViewById(View.class, R.id.discount_info).setVisibility(View.GONE);
        }

        if (goods.isOnShelf() && goods.stock != 0) {
            // 正常商品
            if (goods.stock <= 10) {
                holder.findViewById(TextView.class, R.id.goods_price).setTextColor(
                        context.getResources().getColor(R.color.shopcart_brown));
                countAjustView.setEnabled(true);
                holder.findById(R.id.check_box).setEnabled(true);

                holder.findViewById(TextView.class, R.id.goods_title).setTextColor(
                        context.getResources().getColor(R.color.main_text_color));
                holder.findViewById(ShadeImageView.class, R.id.goods_pic).setType(1,
                        content.getResources().getString(R.string.less_stock, goods.stock));
                holder.findViewById(TextView.class, R.id.goods_state).setVisibility(View.INVISIBLE);
                holder.findViewById(TextView.class, R.id.goods_state).setText(
                        content.getResources().getString(R.string.less_stock, goods.stock));
            } else {
                holder.findViewById(TextView.class, R.id.goods_price).setTextColor(
                        context.getResources().getColor(R.color.shopcart_brown));
                countAjustView.setEnabled(true);
                holder.findById(R.id.check_box).setEnabled(true);

                holder.findViewById(TextView.class, R.id.goods_title).setTextColor(
                        context.getResources().getColor(R.color.main_text_color));
                holder.findViewById(ShadeImageView.class, R.id.goods_pic).setType(0, "");
                holder.findViewById(TextView.class, R.id.goods_state).setVisibility(View.INVISIBLE);
            }
        } else {
            // 缺货
            countAjustView.setEnabled(false);
            holder.findById(R.id.check_box).setEnabled(false);

            holder.findViewById(TextView.class, R.id.goods_title).setTextColor(
                    context.getResources().getColor(R.color.light_gray));
            holder.findViewById(TextView.class, R.id.goods_price).setTextColor(
                    context.getResources().getColor(R.color.light_gray));
            holder.findViewById(ShadeImageView.class, R.id.goods_pic).setType(2,
                    content.getResources().getString(R.string.out_stock));
            holder.findViewById(TextView.class, R.id.goods_state).setVisibility(View.INVISIBLE);
            holder.findViewById(TextView.class, R.id.goods_state).setText(
                    content.getResources().getString(R.string.out_stock));
        }

    }

    private CarList.ShopItem findShopItemByGoods(CarList.Goods goods) {
        if (null != carList && null != carList.data && null != carList.data.info
                && !carList.data.info.isEmpty()) {
            for (CarList.ShopItem si : carList.data.info) {
                // Matching uses List.contains, so it relies on equals of the goods item. Returns
                // null when no shop holds it.
                if (si.goods.contains(goods)) {
                    return si;
                }
            }
        }

        return null;
    }

    private void setPromotionIcon(int type, ImageView img) {
        // Types 0 to 3 each set an icon. Any other type leaves the ImageView with whatever image
        // it already had.
        switch (type) {
        // 满减
        case 0:
            img.setImageResource(R.drawable.shoppingcart_ico_full_reduction);
            break;
        // 特价
        case 1:
            img.setImageResource(R.drawable.shoppingcart_ico_sale);
            break;
        // 优惠券
        case 2:
            img.setImageResource(R.drawable.shoppingcart_ico_coupon);
            break;
        // 包邮
        case 3:
            img.setImageResource(R.drawable.shoppingcart_ico_free_delivery);
            break;
        }

    }

    // 格式
    private String getChronoFormat(long target) {
        // Splits the remaining milliseconds into days, hours, minutes and seconds and drops every
        // unit above the largest non-zero one. The format refers to its arguments by position 1 to
        // 4 in that order. For example, 3,725,000 ms gives 1 h, 2 min, 5 s and the format starting
        // at argument 2.
        String format = "";
        long days = 0;
        long hours = 0;
        long minutes = 0;
        long seconds = 0;
        long S1 = target - System.currentTimeMillis();
        long M1 = 60 * 1000;
        long H1 = 60 * M1;
        long D1 = 24 * H1;
        if (S1 >= D1) {
            days = S1 / D1;
            S1 -= days * D1;
        }
        if (S1 >= H1) {
            hours = S1 / H1;
            S1 -= hours * H1;
        }
        if (S1 >= M1) {
            minutes = S1 / M1;
            S1 -= minutes * M1;
        }
        seconds = S1 / 1000L;
        if(days > 0){
            format = "%1$02d天%2$02d时%3$02d分%4$02d秒";
        }else if(hours > 0){
            format = "%2$02d时%3$02d分%4$02d秒";
        }else if (minutes > 0){
            format = "%3$02d分%4$02d秒";
        } else if (seconds > 0){
            format = "%4$02d秒";
        }

        return format;
    }

    private boolean isLastGoods(int position) {
        // Checks whether position is the last goods row of some shop. With shops of 2 and 3 goods,
        // position 6 fails for shop one (6-1 = 5, not 1), then index becomes 4 and 6-4 = 2 equals
        // 3-1, so the result is true.
        int index = 0;
        List<CarList.ShopItem> shops = carList.data.info;
        for (CarList.ShopItem shop_item : shops) {
            ++index;
            if (null != shop_item.goods && position - index == shop_item.goods.size() - 1) {
                return true;
            }
            if (null != shop_item.goods) {
                index += shop_item.goods.size();
            }
        }

        return false;
    }

    private boolean isFirstGoods(int position) {

        // True when position sits right after a shop header. With shops of 2 and 3 goods, this
        // holds for positions 1 and 4.
        int index = 0;
        List<CarList.ShopItem> shops = carList.data.info;
        for (CarList.ShopItem shop_item : shops) {
            ++index;
            if (null != shop_item.goods && position - index == 0) {
                return true;
            }
            if (null != shop_item.goods) {
                index += shop_item.goods.size();
            }
        }

        return false;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {

        // Defaults to goods (1) and switches to shop (0) only when position equals a header index.
        // Header indexes are 0, then each previous header plus 1 plus that shop's goods count.
        int type = 1;
        int index = 0;

        List<CarList.ShopItem> shops = carList.data.info;
        for (CarList.ShopItem shop_item : shops) {
            if (position == index) {
                type = 0;
                break;
            }
            index++;
            if (null != shop_item.goods) {
                index += shop_item.goods.size();
            }
        }

        return type;
    }

    /**
     * The shop total is displayed only on its last goods row. This finds that item, then updates
     * whichever bound helper currently holds it. If that row is not bound, the total is drawn on
     * its next getView.
     */
    private void changeStoreTotal(CarList.Goods good) {
        CarList.Goods targetGood = findLastGoods(good);
        for (AdapterViewHelper<CarList.Goods> helper : goods) {
            if (helper.getParam() == targetGood) {
                helper.findViewById(TextView.class, R.id.store_total).setText(
                        StringUtils.formatMoney(findShopItemByGoods(good).getTotalPrice(true)));
            }
        }
    }

    /**
     * Matching is by reference. The result is the last element of the containing shop's list, or
     * null when no shop contains the goods item.
     */
    private CarList.Goods findLastGoods(CarList.Goods goods) {
        CarList.Goods targetGood = null;
        List<CarList.ShopItem> shops = carList.data.info;
        for (CarList.ShopItem shopItem : shops) {
            List<CarList.Goods> shopGoods = shopItem.goods;
            for (CarList.Goods g : shopGoods) {
                if (g == goods) {
                    targetGood = shopGoods.get(shopGoods.size() - 1);
                    return targetGood;
                }
            }
        }
        return targetGood;
    }

    /**
     * Sets every goods checkbox inflated so far. Each change fires that row's listener, so model
     * selection, DataCenter and totals follow for goods that are able.
     */
    public void check(boolean isSelect) {
        for (AdapterViewHelper<CarList.Goods> helps : goods) {
            ((CheckBox) helps.findViewById(CheckBox.class, R.id.check_box)).setChecked(isSelect);

        }
    }

}
