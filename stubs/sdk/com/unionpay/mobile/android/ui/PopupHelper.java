// Stand-in for part of the UnionPay SDK (com.unionpay.mobile.android.ui): shows a tip in a popup
// window below its anchor view. The window is built on the first show.
package com.unionpay.mobile.android.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

final class PopupHelper {
    private final int offset;
    private final TipDismissListener listener;
    private PopupWindow popupWindow;

    /**
     * offset: gap in pixels between the anchor's bottom and the tip.
     */
    PopupHelper(int offset, TipDismissListener listener) {
        this.offset = offset;
        this.listener = listener;
    }

    void show(View anchor) {
        if (popupWindow == null) {
            popupWindow = new PopupWindow(listener.createContent(), ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        if (!popupWindow.isShowing()) {
            popupWindow.showAsDropDown(anchor, 0, offset);
        }
    }

    PopupWindow getPopupWindow() {
        return popupWindow;
    }
}
