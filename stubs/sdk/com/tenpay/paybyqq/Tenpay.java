// Stand-in for the Tenpay QQ wallet SDK (com.tenpay.paybyqq.Tenpay). Payment is not rebuilt:
// mobile QQ counts as absent, so nothing is paid.
package com.tenpay.paybyqq;

import android.content.Context;

public class Tenpay {
    public static boolean checkMobileQQ(Context context) {
        // Always false, whatever is installed; the SDK checks for mobile QQ.
        return false;
    }

    /**
     * Null: there is no mobile QQ, so it has no version.
     */
    public static String getMobileQQVersion(Context context) {
        return null;
    }

    /**
     * Returns false: without mobile QQ the wallet is not started and the order stays unpaid.
     */
    public static boolean startQQPay(Context context, String payUrl) {
        return false;
    }
}
