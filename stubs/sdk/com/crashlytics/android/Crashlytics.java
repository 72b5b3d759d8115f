// Stand-in for the Crashlytics SDK (com.crashlytics.android.Crashlytics). There is no crash-report
// service, so nothing is started or recorded.
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {
    public static void start(Context context) {
    }

    /**
     * The Crashlytics SDK attaches this pair to crash reports.
     */
    public static void setString(String key, String value) {
    }
}
