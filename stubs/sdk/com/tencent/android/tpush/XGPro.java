// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPro): the enhanced-push switch.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPro {
    /**
     * There is no XG push service to enhance.
     */
    public static void enableXGPro(Context context, boolean enable) {
    }
}
