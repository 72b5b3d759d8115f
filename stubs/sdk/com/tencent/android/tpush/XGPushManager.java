// Stand-in for the XG push SDK (com.tencent.android.tpush.XGPushManager). There is no XG push
// service, so registering always fails through the callback's onFail.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
    private static final int ERROR_NO_PUSH_SERVICE = -1;

    public static void registerPush(Context context, XGIOperateCallback callback) {
        if (callback != null) {
            // Never onSuccess; the XG SDK passes the token there.
            callback.onFail(null, ERROR_NO_PUSH_SERVICE, "无推送服务");
        }
    }
}
