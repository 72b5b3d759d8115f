/*
 * Records app usage events as JSON lines in a log file per session on external storage, and
 * uploads those files later. beginNewRecord resets the counters, takes a millisecond timestamp as
 * the session ID that names the file, and logs an enter event. asyRecordLocalData starts a thread
 * per event; the thread builds the object with makeLocalData and appends it to the current file.
 * endRecord logs an out event, pauses, and on wifi hands every prefixed file to its own upload
 * thread. Each upload wraps device and user fields around the file's lines and deletes the file
 * only when the request completes.
 */
package com.valnorix.hd.app.statics;

import android.os.Build;
import android.text.TextUtils;

import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.SDCardUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class LocalLog {

    public static final int MAX_RECORD_OF_PIC_LOAD_TIME = 10;
    private static final String KEY_IMEI = "imei";
    private static final String KEY_MAC = "mac";
    private static final String KEY_APP = "app";
    private static final String KEY_DEVICE = "device";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_CLIENT_ID = "client_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_PROVIDER = "provider";
    private static final String KEY_CONN_NET_TYPE = "conn_net_type";
    private static final String KEY_MODE = "model";
    private static final String KEY_SYSTEM_VERSION = "system_version";
    private static final String KEY_CLIENT_TIME = "client_time";
    private static final String KEY_LOCAL_DATA = "local_data";
    private static final String KEY_ACTION = "action";
    private static final String KEY_REFER_PAGE = "refer_page";
    private static final String KEY_REFER_TAB = "refer_tab";
    private static final String KEY_LAND_PAGE = "land_page";
    private static final String KEY_LAND_TAB = "land_tab";
    private static final String KEY_TIME = "time";
    private static final String KEY_VERSION = "version";
    /**
     * Both picture load-time counters are reset to zero at the start of every session by
     * beginNewRecord.
     */
    public static int RECORD_COUNT_OF_SUBJECT_PIC_LOAD_TIME = 0;
    public static int RECORD_COUNT_OF_WALL_PIC_LOAD_TIME = 0;
    private static final String KEY_RESOLUTION = "resolution";
    private static final String FILE_PREFIX = "local_log";
    /**
     * Relative path handed to Request.doAsyncRequest for every upload.
     */
    static String UPLOAD_URL = "statistics/local";
    /**
     * The prefix is joined directly onto SDCARD_DIR, so session files sit in that directory with
     * names such as SDCARD_DIR + "local_log123456789.log". uploadLog finds them by that prefix.
     */
    private static final String FILE_PATH = SDCardUtils.SDCARD_DIR + FILE_PREFIX;
    /**
     * Current session ID, shared static state. beginNewRecord writes it, and each writer thread
     * reads it when it builds the file name.
     */
    private static String ID = "";


    /**
     * Opens a new session. Every event recorded after this call goes to a fresh file named from
     * the new ID.
     */
    public static void beginNewRecord() {
        //初始化数据
        RECORD_COUNT_OF_SUBJECT_PIC_LOAD_TIME = 0;
        RECORD_COUNT_OF_WALL_PIC_LOAD_TIME = 0;

        // The millisecond clock gives each session its own file name. Two sessions started in the
        // same millisecond would append to one file.
        ID = String.valueOf(new Date().getTime());
        // The enter event carries AppStateListener.FROM as a query suffix, giving
        // "action_enter?from=" followed by that value.
        asyRecordLocalData(ACTION_ENTER + "?from=" + AppStateListener.FROM, "", "", "", "");
    }

    /**
     * Runs on the caller's thread and blocks it for the pause below before it starts any upload.
     */
    public static void endRecord() {
        asyRecordLocalData(ACTION_OUT, "", "", "", "");
        // The out event is written on a separate thread. The 300 ms pause gives that thread time
        // to append its line before uploadLog reads the files. Nothing joins that thread, so the
        // pause is the only ordering between the write and the read.
        try {
            Thread.sleep(300l);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        //只在Wifi环境下才会上传日志
        if ("wifi".equalsIgnoreCase(ValnorixApplication.connNetType)) {
            uploadLog();
        }
    }

    public static final String ACTION_ENTER = "action_enter";
    public static final String ACTION_OUT = "action_out";
    public static final String ACTION_TAB_SWITCH = "action_tab_switch";
    public static final String ACTION_CHANNEL_SWITCH = "action_channel_switch";
    public static final String ACTION_INTERCHANGE = "action_interchange";
    public static final String ACTION_CLASSIFY_CLICK = "action_classify_click";
    public static final String ACTION_CATALOG_CLICK = "action_catalog_click";
    public static final String ACTION_SELECTED_ACTIVITY_CLICK = "action_selected_activity_click";
    public static final String ACTION_CALLBACK = "action_callback";
    public static final String ACTION_PLAY_AUDIO = "action_play_audio";
    public static final String ACTION_SUBJECT_PIC_LOADTIME = "action_subject_pic_loadtime";
    public static final String ACTION_WALL_PIC_LOADTIME = "action_wall_pic_loadtime";
    public static final String ACTION_TAOBAO_LOADTIME = "action_taobao_loadtime";
    public static final String ACTION_CARGO_PROP_OK_CLICK = "action_cargo_prop_ok_click";
    public static final String ACTION_CARGO_PROP_CLOSE_CLICK = "action_cargo_prop_close_click";
    public static final String ACTION_CLICK_AUDREY = "action_click_audrey";
    public static final String ACTION_RECOMMEND_CLICK = "action_recommend_click";

    public static final String ACTION_SHOWCASE_SHOW = "action_showcase_show";//橱窗展示
    public static final String ACTION_STORE_SHOW = "action_store_show";//专柜展示
    public static final String ACTION_BUY_NO_ADDRESS_SHOW = "action_buy_no_address_show";//购买之前没地址
    public static final String ACTION_BUY_NO_ADDRESS_OK_CLICK = "action_buy_no_address_ok_click";//购买之前没地址,确定
    public static final String ACTION_BUY_NO_ADDRESS_CANCEL_CLICK = "action_buy_no_address_cancel_click";//购买之前没地址,取消
    public static final String ACTION_SELL_POINT_CHANNEL_SWITCH = "action_sell_point_channel_switch";//卖点切换小图
    public static final String ACTION_SELL_POINT_TIP_SWITCH = "action_sell_point_tip_switch";//卖点切换TIP


    public static final String PAGE_HOME = "page_home";//首页
    public static final String PAGE_ME = "page_me";//我的页面
    public static final String PAGE_FEATURE = "page_feature";//特色
    public static final String PAGE_SELECTED = "page_selected";//精选
    public static final String PAGE_SALE = "page_sale";//特卖
    public static final String PAGE_POPULAR = "page_popular";//人气
    public static final String PAGE_PROFILE_MAGAZINE = "page_profile_magazine";//我的书架
    public static final String PAGE_PROFILE_SHARE = "page_profile_share";//我的美分享
    public static final String PAGE_PROFILE_ATTENTION = "page_profile_attention";//我的美关注
    public static final String PAGE_PROFILE_LIKE = "page_profile_like";//我喜欢的
    public static final String PAGE_PROFILE_COMMUNITY = "page_profile_community";//我的社区
    public static final String PAGE_SUBJECT = "page_subject";//专题频道页全场景页面
    public static final String PAGE_SHOPPING_CART = "page_shopping_cart";//购物车
    public static final String PAGE_DANBAO = "page_danbao";//担保购
    public static final String PAGE_CLASSIFY = "page_classify";//分类
    public static final String PAGE_STORE = "page_store";//美店
    public static final String PAGE_LOVE_BEAUTY = "page_love_beauty";//爱美醒
    public static final String PAGE_HOT = "page_hot";//单品页热销
    public static final String PAGE_SEARCH = "page_search";//搜索页
    public static final String PAGE_NEW = "page_new";//单品页新品


    public static final String TAB_FASHION = "tab_fashion";//时尚
    public static final String TAB_ME = "tab_me";//我
    public static final String TAB_SEARCH = "TAB_search";//搜索
    public static final String TAB_SHOPPING_CART = "tab_shopping_cart";//购物车
    public static final String TAB_LOVE_BEAUTY = "tab_love_beauty";//爱美醒
    public static final String TAB_CLASSIFY = "tab_classify";//分类

    /**
     * Each call starts a new thread. Events fired close together can be appended in any order, and
     * their time field is taken when the thread runs, not when this method is called.
     */
    public static void asyRecordLocalData(final String action, final String refer_page, final String refer_tab,
                                          final String land_page, final String land_tab) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                recordLocalData(action, refer_page, refer_tab, land_page, land_tab);
            }
        }).start();
    }

    @SuppressWarnings("unchecked")
    private static void recordLocalData(String action, String refer_page, String refer_tab, String land_page,
                                        String land_tab) {
        // Without external storage the event is dropped and nothing is logged.
        if (SDCardUtils.hasSDCard()) {
            Date now = new Date();
            JSONObject data = makeLocalData(action, refer_page, refer_tab, land_page, land_tab, now.getTime());
            // The file name reads ID at write time. An event queued just before beginNewRecord can
            // therefore land in the new session's file.
            File file = new File(FILE_PATH + ID + ".log");
            PrintWriter writer = null;
            try {
                if (!file.exists()) {
                    file.createNewFile();
                }
                // Opens in append mode and writes one JSON object per line. combinLocalData
                // depends on this one-object-per-line layout when it reads the file back.
                writer = new PrintWriter(new FileOutputStream(file, true));
                writer.println(data.toJSONString());
                writer.flush();
            } catch (IOException e1) {
                e1.printStackTrace();
            } finally {
                // The writer is closed in finally, so the file handle is released even when the
                // write throws.
                if (writer != null) {
                    writer.close();
                }
            }
        }
    }

    /**
     * The action and time are always included. Each page and tab field is added only when
     * TextUtils.isEmpty is false, that is when it is neither null nor "". So enter and out events
     * carry just action and time. The time goes in as a string, so 1234 becomes "1234".
     */
    @SuppressWarnings("unchecked")
    private static JSONObject makeLocalData(String action, String refer_page,
                                            String refer_tab, String land_page, String land_tab, long time) {
        JSONObject data = new JSONObject();
        data.put(KEY_ACTION, action);
        if (!TextUtils.isEmpty(refer_page)) {
            data.put(KEY_REFER_PAGE, refer_page);
        }

        if (!TextUtils.isEmpty(refer_tab)) {
            data.put(KEY_REFER_TAB, refer_tab);
        }

        if (!TextUtils.isEmpty(land_page)) {
            data.put(KEY_LAND_PAGE, land_page);
        }

        if (!TextUtils.isEmpty(land_tab)) {
            data.put(KEY_LAND_TAB, land_tab);
        }
        data.put(KEY_TIME, String.valueOf(time));
        return data;
    }

    /**
     * Sends every prefixed file in the directory, so files from earlier sessions that failed or
     * were skipped are sent again along with the current one.
     */
    private static void uploadLog() {
        if (SDCardUtils.hasSDCard() || !TextUtils.isEmpty(SDCardUtils.SDCARD_DIR)) {
            File logDir = new File(SDCardUtils.SDCARD_DIR);
            if (logDir.exists()) {
                // The filter matches on the name prefix alone; the extension is not checked.
                File[] files = logDir.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return filename.startsWith(FILE_PREFIX);
                    }
                });
                if (files != null) {
                    // Each file gets its own thread and request, with no limit on how many run at
                    // once.
                    for (File file : files) {
                        asyUploadData(file);
                    }
                }
            }
        }
    }

    private static void asyUploadData(final File file) {
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                JSONObject data = combinLocalData(file);
                // the access token is kept out of the trace output
                JSONObject logged = new JSONObject(data);
                logged.remove(KEY_ACCESS_TOKEN);
                Debug.trace("LocalLog", "local log : " + logged.toJSONString());

                // The whole payload travels as a single form field named "params", whose value is
                // the JSON string, access token included.
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("params", data.toJSONString()));
                Request.doAsyncRequest(params, UPLOAD_URL, "POST", new Request.RequestListener() {

                    // Failures are ignored. The file is kept, so it is picked up again by the next
                    // wifi upload.
                    @Override
                    public void onException(Request.RequestException e) {

                    }

                    @Override
                    public void onComplete(String response) {
                        // The file is deleted only after the request completes, which is what
                        // makes the retry-by-keeping behaviour work.
                        file.delete();
                    }
                });
            }
        }).start();
    }

    /**
     * Builds one upload object. Device, network and user fields are read from app statics at
     * upload time, not at record time, so fields such as connection type and user ID describe the
     * moment of upload. client_time is also the upload time; each event keeps its own time inside
     * local_data.
     */
    @SuppressWarnings("unchecked")
    static JSONObject combinLocalData(File file) {
        JSONObject data = new JSONObject();
        data.put(KEY_IMEI, ValnorixApplication.imei);
        data.put(KEY_MAC, ValnorixApplication.mac);
        data.put(KEY_APP, "Valnorix");
        data.put(KEY_DEVICE, "Android");
        data.put(KEY_VERSION, ValnorixApplication.VERSION_NAME);
        data.put(KEY_ACCESS_TOKEN, ValnorixPrefences.mAccessToken);
        data.put(KEY_CLIENT_ID, String.valueOf(ValnorixApplication.CLIENT_CODE));
        // A null user ID is sent as "" so the key is always present.
        data.put(KEY_USER_ID, ValnorixPrefences.mUserID == null ? "" : ValnorixPrefences.mUserID);
        // Written as width*height, for example "1080*1920".
        data.put(KEY_RESOLUTION, AppConstants.screenWidth + "*" + AppConstants.screenHeight);
        data.put(KEY_CONN_NET_TYPE, ValnorixApplication.connNetType);
        data.put(KEY_PROVIDER, ValnorixApplication.providersName);
        data.put(KEY_MODE, Build.MODEL);
        data.put(KEY_SYSTEM_VERSION, Build.VERSION.RELEASE);
        Date date = new Date();
        data.put(KEY_CLIENT_TIME, String.valueOf(date.getTime()));
        data.put(KEY_PROVIDER, ValnorixApplication.providersName);

        JSONArray array = new JSONArray();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            // Each line is parsed on its own into one array element. Because the catch wraps the
            // whole loop, any exception stops reading, and the lines read so far are still sent.
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                JSONObject jo = JSonUtils.getJSONObject(line);
                array.add(jo);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        // An empty or unreadable file gives an empty array, and the object is still returned and
        // posted.
        data.put(KEY_LOCAL_DATA, array);
        return data;

    }
}
