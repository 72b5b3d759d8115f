// Stand-in for the UnionPay SDK (com.unionpay.mobile.android.global.Dimens): sizes its screens use.
package com.unionpay.mobile.android.global;

public class Dimens {
    /** Space in pixels between a tip's edge and its text. */
    public static int padding = 10;
}
