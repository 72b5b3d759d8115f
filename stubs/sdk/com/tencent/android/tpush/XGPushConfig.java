// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushConfig): push settings.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {
    /**
     * There is no XG push service whose logging could be switched.
     */
    public static void enableDebug(Context context, boolean enable) {
    }
}
