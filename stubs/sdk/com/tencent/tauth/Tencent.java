// Stand-in for the Tencent QQ SDK (com.tencent.tauth.Tencent). QQ sign-in and sharing are not
// rebuilt: mobile QQ counts as not installed, so every call reports that to its listener's onError.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
    private static final int ERROR_QQ_NOT_INSTALLED = -1;
    private static final String QQ_NOT_INSTALLED = "未安装手机QQ";

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        // Builds a new instance on every call and ignores context, whereas the SDK's
        // createInstance hands back one shared instance for the same appId.
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        reportQQNotInstalled(listener);
    }

    /**
     * No QQ session is ever opened here, so there is none to end.
     */
    public void logout(Context context) {
    }

    public void handleLoginData(Intent data, IUiListener listener) {
        reportQQNotInstalled(listener);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        reportQQNotInstalled(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        reportQQNotInstalled(listener);
    }

    private void reportQQNotInstalled(IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(ERROR_QQ_NOT_INSTALLED, QQ_NOT_INSTALLED + " (appId " + appId + ")"));
        }
    }
}
