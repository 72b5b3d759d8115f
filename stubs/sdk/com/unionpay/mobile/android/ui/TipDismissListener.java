// Stand-in for part of the UnionPay SDK (com.unionpay.mobile.android.ui): gives a tip's popup
// window its content, built by the SDK's own TipPopup.
package com.unionpay.mobile.android.ui;

import android.view.View;

final class TipDismissListener {
    private static final int CLOSE_ICON = android.R.drawable.ic_menu_close_clear_cancel;

    private final TipPopup tipPopup;

    TipDismissListener(TipPopup tipPopup) {
        this.tipPopup = tipPopup;
    }

    View createContent() {
        return TipPopup.buildLayout(tipPopup, CLOSE_ICON);
    }
}
