/*
 * Picks verification codes out of incoming SMS and hands them to registered listeners. One
 * receiver instance is registered with the application context when the first listener is added,
 * and unregistered once the last one is removed. The static listener list and the static receiver
 * reference together decide whether SMS broadcasts are delivered at all. onReceive rebuilds each
 * message from its PDUs and keeps only those naming the app and containing the code keyword. It
 * strips each of those to digits and calls every listener with the result.
 */
package com.valnorix.hd.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.valnorix.hd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信广播接收
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED"; // 短信到达时广播

    /**
     * Static so that listeners added from any screen share one receiver; duplicates are allowed,
     * so a listener added twice is called twice per message and needs two removals.
     */
    private static final List<OnReciveAuthCodeListener> mOnReciveSMSListeners = new ArrayList<OnReciveAuthCodeListener>(); // 需要监听短信的监听者
    private static SMSReceiver mSmsReceiver;

    
    public static void addAuthCodeListener(OnReciveAuthCodeListener listener) {
        mOnReciveSMSListeners.add(listener);
        
        // The receiver is created and registered only when none exists, so later listeners reuse
        // it instead of registering a second copy.
        if (mSmsReceiver == null) {
            // 注册监听短信广播
            IntentFilter filter = new IntentFilter(SMS_RECEIVED);
            // Highest priority asks the system to deliver this broadcast here ahead of
            // lower-priority receivers.
            filter.setPriority(Integer.MAX_VALUE);
            mSmsReceiver = new SMSReceiver();
            ValnorixApplication.getInstance().registerReceiver(mSmsReceiver, filter);
        }
    }

    public static void removeAuthCodeListener(OnReciveAuthCodeListener listener) {
        mOnReciveSMSListeners.remove(listener);

        // The receiver is unregistered only when no listener remains; clearing the reference lets
        // the next add register a fresh one.
        if (mOnReciveSMSListeners.isEmpty() && mSmsReceiver != null) {
            // 都不需要监听短信了
            ValnorixApplication.getInstance().unregisterReceiver(mSmsReceiver);
            mSmsReceiver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(SMS_RECEIVED)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A multipart SMS arrives as several PDUs, each parsed separately, so each part is
                // tested and its code delivered on its own.
                Object[] pdus = (Object[]) bundle.get("pdus");
                SmsMessage[] msgs = new SmsMessage[pdus.length];
                for (int j = 0; j < pdus.length; j++) {
                    msgs[j] = SmsMessage.createFromPdu((byte[]) pdus[j]);
                }
                for (SmsMessage smsMessage : msgs) {
                    // 获取短信的内容
                    String Message = smsMessage.getMessageBody();

                    if (isMlsSMS(Message)) {
                        String authCode = getAuthCode(Message);
                        for (int i = 0; i < mOnReciveSMSListeners.size(); i++) {
                            OnReciveAuthCodeListener listener = mOnReciveSMSListeners.get(i);
                            // Null entries in the list are skipped rather than called.
                            if (listener != null) {
                                listener.onReceiveAuthCode(authCode);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 是否本应用的短信（带应用名称）
     */
    private boolean isMlsSMS(String sms) {
        return !TextUtils.isEmpty(sms) && sms.contains(ValnorixApplication.getInstance().getString(R.string.app_name)) && sms.contains("验证码");
    }

    /**
     * 从短信中获取认证码（去掉所有非数字字符）
     */
    private String getAuthCode(String sms) {
        String authCode = "";

        if (!TextUtils.isEmpty(sms)) {
            String regEx = "[^0-9]";
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(sms);
            // Every non-digit character is removed, so "验证码 482913" gives "482913", and any other
            // digits in the body are joined onto the code.
            authCode = m.replaceAll("").trim();
        }

        return authCode;
    }

    public interface OnReciveAuthCodeListener {
        void onReceiveAuthCode(String authCode);
    }
}
