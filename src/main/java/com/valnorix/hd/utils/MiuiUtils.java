/*
 * Broadcasts an app badge update carrying a count for this app's launch activity. sendApplication
 * sets the number and remoreApplication clears it by sending zero.
 */
package com.valnorix.hd.utils;

import android.content.Context;
import android.content.Intent;

public class MiuiUtils {
    private static final String ACTION_APPLICATION_MESSAGE_UPDATE = "android.intent.action.APPLICATION_MESSAGE_UPDATE";
    private static final String EXTRA_UPDATE_APPLICATION_COMPONENT_NAME = "android.intent.extra.update_application_component_name";
    private static final String EXTRA_UPDATE_APPLICATION_MESSAGE_TEXT = "android.intent.extra.update_application_message_text";

    // 仅用于对小米手机，其他手机不要用
    public static void sendApplication(Context con, int num) {
        con.sendBroadcast(getApplicationIntent(num));
    }

    public static void remoreApplication(Context con) {
        con.sendBroadcast(getApplicationIntent(0));
    }

    private static Intent getApplicationIntent(int num) {
        Intent intent = new Intent(ACTION_APPLICATION_MESSAGE_UPDATE);
        // A positive count becomes its text, so 3 gives "3". Zero or a negative count puts null,
        // which is how remoreApplication clears the badge.
        intent.putExtra(EXTRA_UPDATE_APPLICATION_MESSAGE_TEXT, num > 0 ? String.valueOf(num) : null);
        intent.putExtra(EXTRA_UPDATE_APPLICATION_COMPONENT_NAME, "com.valnorix/com.valnorix.app.activity.WelcomeActivity");
        return intent;
    }
}
