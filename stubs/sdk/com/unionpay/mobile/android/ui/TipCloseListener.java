// Stand-in for part of the UnionPay SDK (com.unionpay.mobile.android.ui): the close button of a
// tip dismisses its popup window.
package com.unionpay.mobile.android.ui;

import android.view.View;

final class TipCloseListener implements View.OnClickListener {
    private final TipPopup tipPopup;

    TipCloseListener(TipPopup tipPopup) {
        this.tipPopup = tipPopup;
    }

    @Override
    public void onClick(View view) {
        tipPopup.popup.getPopupWindow().dismiss();
    }
}
