// Stand-in for the UnionPay SDK (com.unionpay.UPPayAssistEx). Payment is not rebuilt: the pay
// screen it opens answers "fail" (see com.unionpay.uppay.PayActivity), so nothing is paid.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

public class UPPayAssistEx {
    /** Request code under which the pay result comes back to the calling activity. */
    private static final int REQUEST_CODE_PAY = 10;

    public static void startPayByJAR(Activity activity, Class<?> payActivityClass, String spId,
            String sysProvider, String orderInfo, String mode) {
        // Drops the order arguments, which UnionPay hands to its pay screen.
        activity.startActivityForResult(new Intent(activity, payActivityClass), REQUEST_CODE_PAY);
    }
}
