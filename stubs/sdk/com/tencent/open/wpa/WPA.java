// Stand-in for the Tencent QQ SDK (com.tencent.open.wpa.WPA): QQ chat with a seller. Mobile QQ
// counts as not installed, so no conversation is opened.
package com.tencent.open.wpa;

import android.app.Activity;
import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class WPA {
    private static final int ERROR_QQ_NOT_INSTALLED = -1;

    /**
     * Drops both arguments, unlike the SDK, which keeps the token.
     */
    public WPA(Context context, QQToken token) {
    }

    /**
     * Returns ERROR_QQ_NOT_INSTALLED: there is no mobile QQ to open the chat with uin in.
     */
    public int startWPAConversation(Activity activity, String uin, String message) {
        return ERROR_QQ_NOT_INSTALLED;
    }
}
