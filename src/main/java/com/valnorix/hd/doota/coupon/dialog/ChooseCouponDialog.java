/*
 * Bottom sheet that lets the user pick one order privilege, listing either shop coupons or
 * promotions depending on dialogType. The constructor only stores the list, the listener and the
 * type, and onCreate then sets up the window, the title and the list adapter. Each row casts its
 * entry to OrderCoupon or OrderPromotion to match the type, shows its title and a checked icon
 * when is_check is true. Tapping a row hands that entry to the listener and cancels the dialog.
 * Every list element must be the subclass that matches dialogType, or the cast in getView fails.
 */
package com.valnorix.hd.doota.coupon.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.hd.R;
import com.valnorix.hd.doota.order.model.Order;

import java.util.ArrayList;
import java.util.List;

/**
 * 优惠券选择
 */
public class ChooseCouponDialog extends Dialog implements View.OnClickListener {
    public static final int CHOOSE_DIALOG_TYPE_COUPON = 0;//购物券
    public static final int CHOOSE_DIALOG_TYPE_PROMOTION = 1;//促销
    private Context mContext = null;
    private ListView couponListView = null;
    private TextView mTitle = null;
    /**
     * Defaults to the coupon type; a value other than 0 or 1 leaves the layout's own title text
     * and produces rows with no title and no click handler.
     */
    private int mCurDialogType = 0;
    /**
     * Stored as passed and must be non-null, because getCount reads its size.
     */
    private List<Order.OrderPrivilege> couponList = null;
    private Adapter adapter;
    private ItemClickCallbackListenner lisClickCallbackListenner;

    public ChooseCouponDialog(Context context, int theme, ArrayList<Order.OrderPrivilege> orderShopCouponList,
                              ItemClickCallbackListenner linsener, int dialogType) {
        super(context, theme);
        mContext = context;
        this.mCurDialogType = dialogType;
        this.couponList = orderShopCouponList;
        this.lisClickCallbackListenner = linsener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_coupon_dialog);
        Window window = getWindow();
        window.setWindowAnimations(R.style.Theme_animation);
        WindowManager.LayoutParams param = window.getAttributes();
        param.gravity = Gravity.BOTTOM;
        param.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Only the width is forced; the height keeps whatever the window attributes already hold.
        window.setAttributes(param);

        mTitle = (TextView) findViewById(R.id.title);
        switch (mCurDialogType) {
            case CHOOSE_DIALOG_TYPE_COUPON:
                mTitle.setText(mContext.getResources().getString(R.string.order_confirm_choose_coupon_title));
                break;
            case CHOOSE_DIALOG_TYPE_PROMOTION:
                mTitle.setText(mContext.getResources().getString(R.string.order_confirm_choose_coupon_title_promotion));
                break;
        }

        couponListView = (ListView) findViewById(R.id.couponListView);
        adapter = new Adapter();
        couponListView.setAdapter(adapter);


        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private class ViewHolder {
        TextView textview_coupon_title;
        ImageView imageview_coupon_select;
    }

    private class Adapter extends BaseAdapter {

        @Override
        public int getCount() {
            return couponList.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the entry; rows read couponList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.choose_coupon_dialog_item, null);
                holder = new ViewHolder();
                holder.textview_coupon_title = (TextView) convertView.findViewById(R.id.textview_coupon_title);
                holder.imageview_coupon_select = (ImageView) convertView.findViewById(R.id.imageview_coupon_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                // Recycled rows are reset to unselected because the branches below only ever set
                // the selected icon; without this, a row reused from a checked entry would still
                // show a check. New rows rely on the layout's default icon.
                holder.imageview_coupon_select.setImageResource(R.drawable.checkbox_icon_unselected);
            }

            switch (mCurDialogType) {
                case CHOOSE_DIALOG_TYPE_COUPON: {
                    // This cast requires the list to hold OrderCoupon entries when the type is
                    // coupon.
                    final Order.OrderCoupon coupon = (Order.OrderCoupon) couponList.get(position);

                    holder.textview_coupon_title.setText(coupon.title);
                    if (coupon.is_check) {
                        holder.imageview_coupon_select.setImageResource(R.drawable.checkbox_icon_selected);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lisClickCallbackListenner != null) {
                                lisClickCallbackListenner.itemClick(coupon);
                            }
                            // Uses cancel rather than dismiss, so any cancel listener the caller
                            // set also runs after a pick.
                            ChooseCouponDialog.this.cancel();
                        }
                    });
                    break;
                }
                case CHOOSE_DIALOG_TYPE_PROMOTION: {
                    // This cast requires the list to hold OrderPromotion entries when the type is
                    // promotion.
                    final Order.OrderPromotion promotion = (Order.OrderPromotion) couponList.get(position);

                    holder.textview_coupon_title.setText(promotion.title);
                    if (promotion.is_check) {
                        holder.imageview_coupon_select.setImageResource(R.drawable.checkbox_icon_selected);
                    }
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (lisClickCallbackListenner != null) {
                                lisClickCallbackListenner.itemClick(promotion);
                            }
                            ChooseCouponDialog.this.cancel();
                        }
                    });
                }
                // Ends the promotion case after its block, with the same effect as a break inside
                // it.
                break;
            }

            return convertView;
        }
    }

    /**
     * Receives the chosen entry as the base type; the caller decides from the dialog type which
     * subclass it is.
     */
    public interface ItemClickCallbackListenner {
        void itemClick(Order.OrderPrivilege coupon);
    }
}
