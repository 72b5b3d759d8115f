/*
 * Shows the shopping cart as a list with a hidden banner header and a footer bar for select-all,
 * totals and checkout. All data arrives asynchronously from the ShoppingCartApi singleton.
 * Requests go out through that singleton, and their outcomes come back as Messenger messages to
 * handleMessage, which routes them to the success and failure handlers; a registered broadcast
 * also triggers a refreshing reload. The loaded CarList is shared state that the handlers, the
 * adapter and the footer totals all read and change, while DataCenter.select_goods carries the
 * user's selection across reloads. Checkout collects the selected sids and then either waits for a
 * pending quantity update, asks for a fast login, or opens order confirmation.
 */
package com.valnorix.hd.shoppingcart.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.DataCenter;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.danbao.fragment.DanBaoCouponInfoFragment;
import com.valnorix.hd.doota.order.fragment.OrderConfirmFragment;
import com.valnorix.hd.shoppingcart.adapter.ShoppingCartAdapter;
import com.valnorix.hd.shoppingcart.api.ShoppingCartApi;
import com.valnorix.hd.shoppingcart.model.CarList;
import com.valnorix.hd.shoppingcart.model.CarList.Goods;
import com.valnorix.hd.shoppingcart.model.CarList.ShopItem;
import com.valnorix.hd.shoppingcart.model.CodeStateShoppingCart;
import com.valnorix.hd.shoppingcart.model.ErrorShopping;
import com.valnorix.hd.shoppingcart.msg.MessageReciever;
import com.valnorix.hd.shoppingcart.msg.Messenger;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.BannerAdView;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;
import com.valnorix.hd.wxapi.WXUtil;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartFragment extends ShoppingCartBaseFragment implements RefreshView.Listener, View.OnClickListener,
        MessageReciever {
    private RefreshView refreshView;
    private ListView list_view;
    private ShoppingCartAdapter adapter;
    private CheckBox all_check_box;
    private View footer;
    private View emptyView;
    /**
     * Holds the latest cart from a successful load. It stays null until the first MSG_CART_SUCCESS
     * and is changed in place by deletions and selection changes.
     */
    private CarList carList;
    /**
     * Keeps the pending debounced quantity update so that a newer change can cancel it before it
     * runs.
     */
    private Runnable task;
    private Gson mGson = new Gson();
    /**
     * Blocking loader shown at checkout while a quantity update is still outstanding. It is
     * separate from the base class ProgressDialog, which is used for deletion.
     */
    private Dialog dialog;
    /**
     * Set when onStart runs before any cart has loaded, so the coupon-show statistic is sent once
     * on the first successful load instead.
     */
    private boolean need_statistics_coupon_show;
    private BannerAdView banner;//顶部banner

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subscribes to Messenger so that request results and adapter events reach handleMessage.
        // The receiver registered below is unregistered in onDestroy.
        Messenger.getInstance().addListener(this, Messenger.ARRAY_SHOPPING_CART_FRAGMENT);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.valnorix.app.action.jump2orderconfirmfromcart");
        filter.addAction("com.valnorix.app.action.fastloggingdialogdismiss");
        filter.addAction("com.valnorix.app.action.refresh.shoppingcart");
        getActivity().registerReceiver(mReceiver, filter);
    }

    @Override
    public void onPause() {
        super.onPause();
        banner.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        banner.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports coupon display each time the screen starts if a cart is already held; otherwise
        // the report waits for getCartSuccess.
        if(carList != null){
            ShoppingCartApi.getInstance().statisticsCouponShow(carList);
        }else{
            need_statistics_coupon_show = true;
        }
    }

    private void initView(View view) {
        this.emptyView = view.findViewById(R.id.empty_lay);
        list_view = (ListView) view.findViewById(R.id.list_view);
        
        banner = new BannerAdView(getActivity());
        banner.setPaperRatio(0.2f);
        banner.setVerticalInterferenceView(list_view);
        
        banner.setBackgroundResource(R.drawable.shoppingcart_bg_tabswitch);
        // The banner starts gone. It is wrapped in a LinearLayout and added as a list header
        // before setAdapter is called.
        banner.setVisibility(View.GONE);//默认隐藏
        LinearLayout header = new LinearLayout(getActivity());
        header.addView(banner);
        list_view.addHeaderView(header);
        
        adapter = new ShoppingCartAdapter(getActivity());
        list_view.setAdapter(adapter);
        refreshView = (RefreshView) view.findViewById(R.id.refresh_view);
        refreshView.setListener(this);
        refreshView.setSlidablyView(list_view);

        footer = view.findViewById(R.id.footer_bar);
        all_check_box = (CheckBox) footer.findViewById(R.id.all_check_box);

        footer.findViewById(R.id.all_check).setOnClickListener(this);
        footer.findViewById(R.id.pay).setOnClickListener(this);

        view.findViewById(R.id.btn_to_shopping).setOnClickListener(this);
    }

    /**
     * Rebinds the remembered selection to Goods objects of the freshly loaded cart. Each
     * remembered item is looked up with indexOf, so Goods equality decides the match; the first
     * shop containing it gets that instance marked selected, and items found in no shop are
     * dropped. The scan runs from the end, so the rebuilt list is reversed. Example: remembered
     * [A, B, C] where B is gone yields [C, A].
     */
    private void selectGoods() {
        List<Goods> selectGoods = new ArrayList<Goods>();
        for (int i = DataCenter.select_goods.size() - 1; i >= 0; i--) {
            Goods select_good = DataCenter.select_goods.get(i);
            for (ShopItem shop : carList.data.info) {
                int index = shop.goods.indexOf(select_good);
                if (index >= 0) {
                    shop.goods.get(index).isSelect = true;
                    selectGoods.add(shop.goods.get(index));
                    break;
                }
            }
        }
        DataCenter.select_goods.clear();
        DataCenter.select_goods.addAll(selectGoods);
    }

    // 数据请求失败
    private void getCartFail(int code, String error, boolean isRefresh) {
        // A failed refresh still closes the pull-to-refresh header. The reload view and the hidden
        // footer appear only when there is no usable cart, so a failure after a good load keeps
        // the old list on screen.
        hideLoadingView();
        if (isRefresh) {
            refreshView.close();
        }
        if (ShoppingCartApi.getInstance().isCarListEmpty(carList)) {
            showReloadView();
            footer.setVisibility(View.INVISIBLE);
        }

        // The error body is parsed as ErrorShopping JSON, and its message is toasted only if
        // present. Code -1 or an empty body falls back to the generic server-busy text.
        // updateGoodsCountFaild and delGoodsFaild follow the same rule.
        if (code != -1 && !TextUtils.isEmpty(error)) {
            ErrorShopping es = mGson.fromJsonWithNoException(error, ErrorShopping.class);
            if (es != null && !TextUtils.isEmpty(es.error)) {
                CustomToast.makeText(getActivity(), es.error, 2000).show();
            }
        } else {
            CustomToast.makeText(getActivity(), R.string.serverbusy, 2000).show();
        }
    }

    // 数据请求成功
    private void getCartSuccess(CarList carList, boolean refresh) {
        hideLoadingView();
        hideReloadView();
        // The new cart replaces the old one before anything below reads it.
        this.carList = carList;
        emptyView.setVisibility(ShoppingCartApi.getInstance().isCarListEmpty(carList) ? View.VISIBLE : View.GONE);
        if (refresh) {
            refreshView.close();
        }

        if (need_statistics_coupon_show) {
            ShoppingCartApi.getInstance().statisticsCouponShow(carList);
            need_statistics_coupon_show = false;
        }

        // Goods just added elsewhere are moved into the selection, so they appear selected after
        // this load.
        if (!DataCenter.new_goods.isEmpty()) {
            DataCenter.select_goods.addAll(DataCenter.new_goods);
            DataCenter.new_goods.clear();
        }

        if (!ShoppingCartApi.getInstance().isCarListEmpty(carList)) {
            if (!DataCenter.select_goods.isEmpty()) {
                selectGoods();
            }

            footer.setVisibility(View.VISIBLE);
            footer.findViewById(R.id.msg).setVisibility(View.VISIBLE);
            carList.data.initAjustAmount();
            adapter.setCarList(carList);
            // Publishes total_num under the key "num" so other listeners receive the current cart
            // count.
            Messenger.getInstance().sendMessageTo(getContext(), Messenger.MSG_REFRESH_CART_NUM, "num",
                    carList.data.total_num);
            adapter.notifyDataSetChanged();
            // This must run after setCarList, because it reads carList.data and requires the
            // adapter.
            changeTotalState();

            footer.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.btn_to_shopping).setVisibility(View.GONE);
        } else {
            getView().findViewById(R.id.btn_to_shopping).setVisibility(View.VISIBLE);
            adapter.setCarList(carList);
            footer.setVisibility(View.GONE);
            footer.findViewById(R.id.msg).setVisibility(View.GONE);
        }
    }

    /**
     * Recomputes the footer from the current cart: the selected total from getTotalPrice(true),
     * the selected count, and the select-all box from isSelectAll(false). With no cart, the total
     * and count stay 0. When the total is non-zero, the message line shows the saving as original
     * minus selected total; for example, an original of 120.00 and a total of 100.00 show 节省:
     * followed by 20.00 as formatted by formatMoney. Otherwise the line shows carList.data.msg.
     */
    @Override
    public void changeTotalState() {
        double total_price = 0;
        int num = 0;
        if (!ShoppingCartApi.getInstance().isCarListEmpty(carList) && adapter != null) {
            total_price = carList.data.getTotalPrice(true);
            num = carList.data.getSelectedNum();
            all_check_box.setChecked(carList.data.isSelectAll(false));
        }
        ((TextView) footer.findViewById(R.id.total_price)).setText(StringUtils.formatMoney(total_price));
        ((TextView) footer.findViewById(R.id.pay)).setText(getResources().getString(R.string.pay_text, num));
        if (total_price != 0) {
            ((TextView) footer.findViewById(R.id.msg)).setText("节省:"
                    + StringUtils.formatMoney(carList.data.getTotalOriginPrice(true) - total_price));
        } else {
            ((TextView) footer.findViewById(R.id.msg)).setText(carList.data.msg);
        }
    }

    /**
     * On a failed quantity update, the amounts are reset through initAjustAmount and the list is
     * redrawn after the error toast.
     */
    private void updateGoodsCountFaild(int code, String error) {
        carList.data.initAjustAmount();
        if (code != -1 && !TextUtils.isEmpty(error)) {
            ErrorShopping es = mGson.fromJsonWithNoException(error, ErrorShopping.class);
            if (es != null && !TextUtils.isEmpty(es.error)) {
                CustomToast.makeText(getActivity(), es.error, 2000).show();
            }
        } else {
            CustomToast.makeText(getActivity(), R.string.serverbusy, 2000).show();
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * A server code of "0" leads to initAmount. Any other code shows the server message and calls
     * initAjustAmount, as the failure path does. Either way the cart is fetched again, with
     * lastTime carried through from the update.
     */
    private void updateGoodsCountSuccess(CodeStateShoppingCart cssc, long lastTime) {
        if (cssc != null && cssc.data != null && "0".equals(cssc.data.code)) {
            carList.data.initAmount();
        } else {
            if (cssc != null && cssc.data != null && cssc.data.info != null
                    && !TextUtils.isEmpty(cssc.data.info.msg)) {
                CustomToast.makeText(getActivity(), cssc.data.info.msg, 2000).show();
            }
            carList.data.initAjustAmount();
        }
        ShoppingCartApi.getInstance().getShoppingCartUpdate(getActivity(), false, r, lastTime);
    }

    /**
     * Debounces quantity edits: each call cancels the pending task and schedules a new one 1000 ms
     * out. Several edits within a second therefore send a single updateGoods with the cart's state
     * at that moment. newRequest is called first on the same singleton that toPay later asks
     * through isLastRequestBack.
     */
    public void updateGoodsMount() {
        ShoppingCartApi.getInstance().newRequest();
        Messenger.getInstance().cancelTask(task);
        task = new Runnable() {
            @Override
            public void run() {
                ShoppingCartApi.getInstance().updateGoods(getActivity(), carList);
            }
        };
        Messenger.getInstance().postTask(task, 1000);
    }

    // 删除商品
    private void deleteGoodsFromAdapter(String delete_sids) {
        if (TextUtils.isEmpty(delete_sids)) {
            return;
        }
        List<ShopItem> deleteShop = new ArrayList<ShopItem>();
        for (ShopItem shop : carList.data.info) {
            List<Goods> deleteGoods = new ArrayList<Goods>();
            for (Goods g : shop.goods) {
                if (delete_sids.contains(g.sid)) {
                    carList.data.total_num--;
                    deleteGoods.add(g);
                }
            }
            shop.goods.removeAll(deleteGoods);
            if (shop.goods.size() == 0) {
                deleteShop.add(shop);
            }
        }
        carList.data.info.removeAll(deleteShop);
    }

    // 删除商品
    @Override
    public void deleteGoods(final String delete_sids) {
        if (TextUtils.isEmpty(delete_sids)) {
            return;
        }
        new MessageBoxDialog.Builder(getActivity(), 2)
                .setTitleAndStyle(R.string.text_del_dialog_title, R.style.MessageBoxTitleStyle)
                .setMessageAndStyle(R.string.text_del_dialog_info, R.style.MessageBoxMessageStyle)
                .setOtherButton(R.string.sure, R.style.DoneButtonStyle, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        requestDeleteGoods(delete_sids);
                        dialog.dismiss();
                    }
                }).setCancelButton(R.string.cancel, R.style.CancelButtonStyle, 0, null).create().show();
    }

    private void delGoodsFaild(int code, String error) {
        dismissDialog();
        if (code != -1 && !TextUtils.isEmpty(error)) {
            ErrorShopping es = mGson.fromJsonWithNoException(error, ErrorShopping.class);
            if (es != null && !TextUtils.isEmpty(es.error)) {
                CustomToast.makeText(getActivity(), es.error, 2000).show();
            }
        } else {
            CustomToast.makeText(getActivity(), R.string.serverbusy, 2000).show();
        }
    }

    /**
     * On code "0", the goods are removed locally, the list and totals are refreshed, and the empty
     * view replaces the footer when no shop remains. Any other code shows the server message and
     * calls initAjustAmount. Both outcomes then refresh the cart count and send the refresh
     * broadcast, which this fragment's own receiver answers by reloading the whole cart.
     */
    private void delGoodsSuccess(String del_sids, CodeStateShoppingCart cssc) {
        dismissDialog();
        if (cssc != null && cssc.data != null && "0".equals(cssc.data.code)) {
            deleteGoodsFromAdapter(del_sids);
            adapter.notifyDataSetChanged();
            changeTotalState();
            if (carList.data.info.size() == 0) {
                footer.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
            CustomToast.makeText(getActivity(), R.string.text_del_goods_success, 2000).show();
        } else {
            if (cssc != null && cssc.data != null && cssc.data.info != null
                    && !TextUtils.isEmpty(cssc.data.info.msg)) {
                CustomToast.makeText(getActivity(), cssc.data.info.msg, 2000).show();
            }
            carList.data.initAjustAmount();
        }

        ShoppingCartApi.getInstance().getCartNum(getActivity());
        getActivity().sendBroadcast(new Intent("com.valnorix.app.action.refresh.shoppingcart"));
        ValnorixApplication.getShoppingCartNum();
    }

    // 删除商品请求
    private void requestDeleteGoods(String sid) {
        // Uses the base class ProgressDialog, which delGoodsSuccess and delGoodsFaild dismiss.
        showDialog(getResources().getString(R.string.please_wait));
        ShoppingCartApi.getInstance().deleteGoods(getActivity(), sid);
    }

    // 全选和反选
    private void selectAll(boolean selected, boolean include_disable_goods) {
        carList.data.selectAll(selected, include_disable_goods);
        adapter.check(selected);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.btn_to_shopping:
            // A server-supplied url takes priority over calling onCheck(0) on the host activity.
            if(carList != null && carList.data != null && !TextUtils.isEmpty(carList.data.url)){//强制跳转
                CommonFunc.paraseWebInternelProtocol(carList.data.url, getActivity());
            }else{
                mActivty.onCheck(0);
            }
            break;
        case R.id.all_check:
            // The new state is the opposite of the box's current check, so one tap toggles it.
            // changeTotalState then syncs the box to the cart.
            boolean selected = all_check_box.isChecked() ? false : true;
            if (ShoppingCartApi.getInstance().isCarListEmpty(carList)) {
                return;
            }
            selectAll(selected, false);
            changeTotalState();

            // DataCenter.select_goods mirrors the choice so it survives a reload. On select-all
            // only goods passing isAble are added, matching the false passed to selectAll, and
            // deselecting clears the whole list.
            if (selected) {
                for (ShopItem shop : carList.data.info) {
                    for (Goods goods : shop.goods) {
                        if (goods.isAble()) {
                            DataCenter.select_goods.add(goods);
                        }
                    }
                }
            } else {
                DataCenter.select_goods.clear();
            }
            break;
        case R.id.pay:
            toPay();
            break;
        }
    }

    /**
     * 去结算
     */
    private void toPay() {
        // sids is the comma-joined selection without disabled goods. It stays null when there is
        // no cart, which counts as nothing selected.
        String sids = null;
        if (!ShoppingCartApi.getInstance().isCarListEmpty(carList)) {
            sids = carList.data.getSelectedSid(",", false);
        }
        if (TextUtils.isEmpty(sids)) {
            StatisticsRequestV1.postEventStatistic("statistics/cart_empty_click", new String[0], new String[0]);
            CustomToast.makeText(getActivity(), R.string.have_not_select_goods, 2000).show();
        } else {
            // A quantity update still in flight holds checkout behind the loading dialog;
            // MSG_CLOSE_LOADING_DIALOG later closes it and calls toPay again. Otherwise, a user
            // who is not logged in and for whom WXUtil.checkWX passes is sent to fast login after
            // the click statistic. Everyone else goes straight to order confirmation.
            if (!ShoppingCartApi.getInstance().isLastRequestBack()) {
                showDialog();
            } else if (!ValnorixPrefences.isLogin(getActivity()) && WXUtil.checkWX(getActivity(), false)) {//登录之前统计
                StatisticsRequestV1.postEventStatistic("statistics/shop_cart_buy_click", new String[] { "r", "is_login" },
                        new String[] { carList.r, "0" });
                Messenger.getInstance().sendMessageTo(getContext(), Messenger.MSG_FAST_LOGIN);
            } else {
                jump2OrderConfirm(false);
            }
        }
    }

    /**
     * Only the refresh action leads to work here: it reloads the cart with refresh set to true.
     * delGoodsSuccess sends this same action.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String intentAction = intent.getAction();
            if ("com.valnorix.app.action.jump2orderconfirmfromcart".equals(intentAction)) {
            } else if ("com.valnorix.app.action.fastloggingdialogdismiss".equals(intentAction)) {
            } else if ("com.valnorix.app.action.refresh.shoppingcart".equals(intentAction)) {
                ShoppingCartApi.getInstance().getShoppingCart(getActivity(), true, r);
            }
        }
    };

    /**
     * Passes the same sid selection that toPay checked, plus carList.r rather than the intent's r,
     * to the confirmation screen. A loaded cart is required, since carList.data is read directly.
     */
    @Override
    public void jump2OrderConfirm(boolean isOneKeyFastLogging) {
        OrderConfirmFragment fragment = new OrderConfirmFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("fromShoppingCart", true);
        bundle.putString("sid", carList.data.getSelectedSid(",", false));
        bundle.putBoolean("isOneKeyFastLogging", isOneKeyFastLogging);
        bundle.putString("r", carList.r);
        fragment.setArguments(bundle);
        mActivty.showSecondFragment(fragment);
    }

    /**
     * Builds the CartLoading dialog once and reuses it on later waits.
     */
    private void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(getActivity(), R.style.CartLoading);
            dialog.setContentView(R.layout.cart_loading);
        }
        dialog.show();
    }

    /**
     * Acts only while the loading dialog is showing, so the retried toPay runs once per wait
     * rather than on every close message.
     */
    private void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            toPay();
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reload: with refresh set to true, the result handlers close the refresh
        // header.
        ShoppingCartApi.getInstance().getShoppingCart(getActivity(), true, r);
    }

    @Override
    public void onClose() {
    }

    @Override
    public Context getContext() {
        // The Messenger.sendMessageTo calls in this class pass this value as their context.
        return getActivity();
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        getActivity().unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    @Override
    public void handleMessage(int msgType, Bundle data) {
        switch (msgType) {
        case Messenger.MSG_SHOW_COUPON:
            showCoupon((ShopItem) data.getSerializable("model"));
            break;
        case Messenger.MSG_UPDATE_GOODS:
            updateGoodsMount();
            break;
        case Messenger.MSG_CHANGE_TOTAL_STATE:
            changeTotalState();
            break;
        case Messenger.MSG_CLOSE_LOADING_DIALOG:
            closeDialog();
            break;
        case Messenger.MSG_CART_SUCCESS:
            getCartSuccess((CarList) data.getSerializable("model"), data.getBoolean("refresh"));
            break;
        case Messenger.MSG_CART_FAIL:
            getCartFail(data.getInt("code"), data.getString("error"), data.getBoolean("refresh"));
            break;
        case Messenger.MSG_UPDATE_CART_SUCCESS:
            updateGoodsCountSuccess((CodeStateShoppingCart) data.getSerializable("model"), data.getLong("lastTime"));
            break;
        case Messenger.MSG_UPDATE_CART_FAIL:
            updateGoodsCountFaild(data.getInt("code"), data.getString("error"));
            break;
        case Messenger.MSG_DELETE_GOODS:
            deleteGoods(data.getString("id"));
            break;
        case Messenger.MSG_DELETE_CART_SUCCESS:
            delGoodsSuccess(data.getString("sid"), (CodeStateShoppingCart) data.getSerializable("model"));
            break;
        case Messenger.MSG_DELETE_CART_FAIL:
            delGoodsFaild(data.getInt("code"), data.getString("error"));
            break;
        default:
            break;
        }
    }

    private void showCoupon(ShopItem shop) {
        DanBaoCouponInfoFragment fragment = new DanBaoCouponInfoFragment();
        Bundle bundle = new Bundle();
        // coupon_applys is cast to a raw ArrayList for putParcelableArrayList, so it must be an
        // ArrayList at runtime or a ClassCastException is thrown.
        bundle.putParcelableArrayList("coupon_list", (ArrayList) shop.coupon_info.coupon_applys);
        bundle.putString("r", r);
        bundle.putString("shop_id", shop.shop_id);
        bundle.putString("share_main", "share_main");
        bundle.putString("remark", shop.coupon_info.remark);
        fragment.setArguments(bundle);
        mActivty.showSecondFragment(fragment);
    }
    
    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shopping_cart_normal_fragment, container, false);
        // Views and listeners are wired here, before any load result can arrive and touch the
        // adapter or footer.
        initView(view);
        return view;
    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        return null;
    }
    
    @Override
    protected void reloadData() {
        loadData();
    }
    
    @Override
    protected void loadData() {
        // Initial load without refresh. The loading view stays up until getCartSuccess or
        // getCartFail hides it.
        ShoppingCartApi.getInstance().getShoppingCart(getActivity(), false, r);
        showLoadingView();
    }
}
