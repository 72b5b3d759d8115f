/*
 * Reacts to system and alarm broadcasts to keep a periodic push check and a core service running.
 * Each check runs on its own thread. Between 08:00 and midnight it sends an asynchronous GET to
 * the push endpoint and shows a notification when the reply carries both a message and a url. It
 * always schedules the next GET_PUSH_ACTION through PushUtil, so each check sets up the one after
 * it. Losing the network or disabling push cancels the scheduled actions, while a connectivity
 * change or boot with push enabled restarts the cycle.
 */
package com.valnorix.hd.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.valnorix.gson.Gson;
import com.valnorix.hd.app.model.PushMode;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.ConnectUtil;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.MsgUtil;
import com.valnorix.hd.utils.PushUtil;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 系统事件触发推送更新
 * 
 */
public class ServiceMonitorBroadcast extends BroadcastReceiver {

    public static final String TAG = "ServiceMonitorBroadcast";

    public String BOOT_ACTION = "android.intent.action.BOOT_COMPLETED";
    public String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";
    public String NEW_OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";
    public String SMS_RECEIVED_ACTION = "android.provider.Telephony.SMS_RECEIVED";
    public String USER_PRESENT_ACTION = "android.intent.action.USER_PRESENT";
    public String TIME_SET_ACTION = "android.intent.action.TIME_SET";
    public String DATE_CHANGED_ACTION = "android.intent.action.DATE_CHANGED";
    public String TIMEZONE_CHANGED_ACTION = "android.intent.action.TIMEZONE_CHANGED";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Debug.trace(TAG, "action : " + action);

        // The two alarm actions are matched as literals: GET_PUSH_ACTION runs a push check, and
        // GET_IM_PUSH_ACTION starts CoreService.
        if ("com.valnorix.alarm.GET_PUSH_ACTION".equals(action)) {
            getPush(context);
        } else if ("com.valnorix.alarm.GET_IM_PUSH_ACTION".equals(action)) {
            startCoreService(context);
        } else if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
            Debug.trace(TAG, "isNetworkAvailable : " + ConnectUtil.isNetworkAvailable(context));
            // 推送关闭或断网
            if (!ValnorixPrefences.isOpenPushService(context)
                    || !ConnectUtil.isNetworkAvailable(context)) {
                PushUtil.cancelPush(context);
                PushUtil.cancelPush(context, "com.valnorix.alarm.GET_IM_PUSH_ACTION");
            } else {
                getPush(context);
                startCoreService(context);
            }
        } else if (BOOT_ACTION.equals(action)) {
            // After boot only the push check is restarted, and only when push is enabled and the
            // network is up; CoreService is not started on this path.
            if (ValnorixPrefences.isOpenPushService(context)
                    && ConnectUtil.isNetworkAvailable(context)) {
                getPush(context);
            }
        }
    }

    private void startCoreService(Context context) {
        Intent pushService = new Intent(context, CoreService.class);
        context.startService(pushService);
    }

    private void getPush(Context context) {
        // The request setup runs off the broadcast thread, and a new thread starts for every
        // trigger, so overlapping triggers each issue their own request.
        new GetPushThread(context).start();
    }

    /**
     * 获取推送信息的线程
     * 
     */
    class GetPushThread extends Thread {

        /**
         * The context passed to onReceive, used later from the request callbacks to read
         * preferences, schedule the next alarm and post the notification.
         */
        private Context context;

        public GetPushThread(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            // The 12-hour pattern is used only for the trace line.
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            // HOUR_OF_DAY runs from 0 to 23, so the check below passes only for hours 8 through
            // 23. At 07:45 the hour is 7, and the thread just reschedules with the delay time.
            int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            Debug.trace(TAG, "request get push .... " + dateFormat.format(new Date())
                    + " , hour : " + hour);
            // 只在这个时间段进行推送.
            if (hour > 7 && hour < 24) {
                List<NameValuePair> postValue = new ArrayList<NameValuePair>();
                // Called with an empty parameter list, this returns at once, and one of the
                // listener methods runs later.
                Request.doAsyncRequest(postValue, "notification/query_push_msg_android",
                        "GET", new Request.RequestListener() {
                            @Override
                            public void onException(Request.RequestException e) {
                                Debug.trace(TAG, "RequestException : " + e.getMessage());
                                // On failure the next check is scheduled with the normal delay, so
                                // the cycle continues after errors.
                                PushUtil.setPushTime(context,
                                        ValnorixPrefences.getPushDelayTime(context),
                                        "com.valnorix.alarm.GET_PUSH_ACTION");
                            }

                            @Override
                            public void onComplete(String result) {
                                // 进行下一次广播间隔时间
                                int pushWaitTime = ValnorixPrefences.getPushDelayTime(context);

                                if (!TextUtils.isEmpty(result)) {
                                    Debug.trace(TAG, "onComplete");
                                    Gson gson = new Gson();
                                    PushMode pushBean = gson.fromJsonWithNoException(result,
                                            PushMode.class);

                                    // A null parse result, or a reply missing either the message
                                    // or the url, posts nothing and keeps the delay time.
                                    if (pushBean != null && !TextUtils.isEmpty(pushBean.msg)
                                            && !TextUtils.isEmpty(pushBean.url)) {
                                        NotificationManager mNotifMan = (NotificationManager) context
                                                .getSystemService(Context.NOTIFICATION_SERVICE);
                                        Notification notification = buildNotification(context,
                                                pushBean.msg, pushBean.url, pushBean.login,
                                                pushBean.logintitle);
                                        // The fixed id 0 means a new push replaces the previous
                                        // one in the notification shade instead of stacking.
                                        mNotifMan.notify(0, notification);
                                        // 已经推送过消息，下次广播使用屏蔽时长
                                        pushWaitTime = ValnorixPrefences
                                                .getPushBlockTime(context);
                                    }
                                }
                                // The next check is scheduled for every completed reply, empty or
                                // not, so this callback always continues the chain of alarms.
                                PushUtil.setPushTime(context, pushWaitTime,
                                        "com.valnorix.alarm.GET_PUSH_ACTION");
                            }
                        });
            } else {
                PushUtil.setPushTime(context, ValnorixPrefences.getPushDelayTime(context),
                        "com.valnorix.alarm.GET_PUSH_ACTION");
            }
        }
    }

    private Notification buildNotification(Context context, String msg, String url, int loginFlag,
            String tabTitle) {
        // Only the message and url reach the notification; the login flag and tab title do not
        // change it.
        return MsgUtil.buildNotification(context, msg, url);
    }
}
