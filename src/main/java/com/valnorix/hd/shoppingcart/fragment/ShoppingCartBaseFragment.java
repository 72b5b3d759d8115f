/*
 * Shared base for cart screens: it reads the launching intent's "r" extra at creation and owns one
 * lazily built ProgressDialog that subclasses show and dismiss around blocking requests. It also
 * declares the total-refresh, delete and order-confirm hooks that each cart screen must supply.
 */
package com.valnorix.hd.shoppingcart.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.valnorix.hd.home.fragment.BaseFragment;

public abstract class ShoppingCartBaseFragment extends BaseFragment {
    protected String r;
    private ProgressDialog waitting_dialog;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        r = getActivity().getIntent().getStringExtra("r");
    } 

    public void showDialog(String msg) {
        // The dialog is built once and reused, so later calls only swap the message. Showing is
        // skipped while the activity is finishing or the dialog is already up.
        if (waitting_dialog == null) {
            waitting_dialog = new ProgressDialog(getActivity());
            waitting_dialog.setCancelable(true);
            waitting_dialog.setCanceledOnTouchOutside(false);
        }
        waitting_dialog.setMessage(msg);
        if (!getActivity().isFinishing() && !waitting_dialog.isShowing()) {
            waitting_dialog.show();
        }
    }

    public void dismissDialog() {
        if (!getActivity().isFinishing() && waitting_dialog != null && waitting_dialog.isShowing()) {
            waitting_dialog.dismiss();
        }
    }

    public abstract void changeTotalState();

    public abstract void deleteGoods(String del_sids);
    
    public abstract void jump2OrderConfirm(boolean isOneKeyFastLogging);
}
