// Stand-in for the Tencent QQ SDK (com.tencent.connect.auth.QQAuth): holds the app's QQ token.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
    private final QQToken token = new QQToken();

    public static QQAuth createInstance(String appId, Context context) {
        // appId is ignored; the QQ SDK's token keeps it.
        return new QQAuth();
    }

    public QQToken getQQToken() {
        return token;
    }
}
