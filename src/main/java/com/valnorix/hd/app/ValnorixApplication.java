/*
 * Acts as the process-wide Application object. onCreate reads the version and client metadata,
 * records device identifiers, fixes screen constants with the longer side as width, creates the
 * WeChat and QQ SDK handles, starts CoreService, and forwards the cart-count broadcast to
 * Messenger as message 96. The static helpers each send an asynchronous GET through
 * Request.doAsyncRequest and store the result in AppConstants or in static fields, then announce
 * changes by broadcast or by a dialog. Club permissions live in a memory copy plus a private JSON
 * file, with network refreshes throttled to one per ten minutes. The static getters for the
 * instance and the main-thread handles return null or -1 until onCreate has set them.
 */
package com.valnorix.hd.app;

import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;
import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.model.AccountOpenid;
import com.valnorix.hd.app.model.ClubPermission;
import com.valnorix.hd.app.model.PromoteCoupon;
import com.valnorix.hd.doota.coupon.dialog.AdvertisementDialog;
import com.valnorix.hd.home.fragment.BaseSecondFragment;
import com.valnorix.hd.net.HttpApiImpl;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.shoppingcart.model.CartNumber;
import com.valnorix.hd.shoppingcart.msg.Messenger;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.PicassoUtil;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.utils.TaobaoUtil;
import com.valnorix.hd.utils.UIUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPro;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.connect.auth.QQAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class ValnorixApplication extends Application{
    /**
     * Stays -1 when the package lookup in onCreate throws, because that exception is only printed.
     */
    public static int VERSION_CODE = -1;//应用的版本号
    public static String VERSION_NAME;//应用的版本名称
    /**
     * Read with Bundle.getInt, so a missing CLIENT_CODE entry yields 0; it feeds getUserAgent.
     */
    public static int CLIENT_CODE;//应用的用户端标记
    public static int appid;//应用的appid
    public String auth;
    public String type;
    /**
     * Set early in onCreate, before startLocalHttpServer uses it as the Context; getInstance
     * returns it.
     */
    private static ValnorixApplication instance = null;//创建全局实例
    public static long starttraficc = 0;
    /**
     * FROYO only until onCreate replaces it with the running SDK_INT.
     */
    public static int sdkversion = android.os.Build.VERSION_CODES.FROYO;
    /**
     * uuid, imei and mac are each filled once in onCreate.
     */
    public static String uuid="";
    public static String imei="";
    public static String mac="";
    public static int homerefreshdelaytime = 30000;
    public static boolean android_show_filter = true;
    /**
     * Set by getAccountOpenid when the account/openid reply has data; otherwise it keeps its last
     * value.
     */
    public String midian_openid="";
    public static String connNetType = "";
    /**
     * Written only by getProvidersName, and only for a matching IMSI prefix; otherwise it keeps
     * its previous value, which is empty at start.
     */
    public static String providersName = "";
    public static int homeLandPage = 0;

    public List<String> device_model_list = new ArrayList<String>();
    public List<String> serverWechatKeyList = new ArrayList<String>();
    public List<String> serverQQPayKeyList = new ArrayList<String>();
    //application 数据持久化
    private static ValnorixApplication mInstance = null;
    /**
     * Starts as an empty object and is only ever replaced by non-null values, so getClubPermission
     * never returns null; get and set also synchronize on it.
     */
    private static ClubPermission mClubPermission = new ClubPermission();
    /**
     * Holds the elapsedRealtime of the last parsed club/auth reply; while it is 0, a non-forced
     * refresh runs only once the clock reaches 600000 ms.
     */
    private static long mLastTimeClubPermission;
    /**
     * 10 * 60 * 1000 = 600000 ms, the minimum gap between non-forced club permission fetches.
     */
    private static long mIntervalClubPermission = 10 * 60 * 1000;

    private static Gson mGson = new Gson();

    /**
     * File name inside getFilesDir, written with MODE_PRIVATE by setClubPermission and deleted by
     * a forced refresh.
     */
    private static String mCacheClubPermission = "clubPermission.json";

    /**
     * Set only when showAdvertisment actually shows the dialog; after that, getCoupon returns
     * without sending any request.
     */
    public static boolean isHasShowCoupon =  false;

    public void onCreate(){
        super.onCreate();

        // Any failure here, such as a manifest without metadata, is caught and only printed, so
        // startup continues with whatever values were read before the failure.
        try {
            ApplicationInfo appinfo = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);

            // String.valueOf turns a missing UMENG_CHANNEL into the text "null"; the value is only
            // logged.
            String channel = String.valueOf(appinfo.metaData.get("UMENG_CHANNEL"));

            CLIENT_CODE = appinfo.metaData.getInt("CLIENT_CODE");

            PackageInfo pinfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
            VERSION_CODE = pinfo.versionCode;//版本号
            VERSION_NAME = pinfo.versionName;//版本名称

            Debug.forcePrint("magic", "code : " + CLIENT_CODE + " channel : " + channel + " VERSION_CODE : " + VERSION_CODE + " VERSION_NAME : " + VERSION_NAME);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Debug.forcePrint("magic", "BASE_URL : " + HttpApiImpl.BASE_URL);
        Debug.forcePrint("magic", "BASE_URL_ORDER : " + HttpApiImpl.BASE_URL_ORDER);
        Debug.forcePrint("magic", "BASE_IM : " + HttpApiImpl.BASE_IM);

        // Screen constants are computed before the rest of startup runs.
        initNBS();
        initDisplayProperties();

        // Must come before startLocalHttpServer, whose Intent takes instance as its Context.
        instance = this;
        sdkversion = android.os.Build.VERSION.SDK_INT;
        TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        imei = tm.getDeviceId();

        WifiManager wifiMan = (WifiManager)getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        mac = wifiInfo.getMacAddress();
        // getMyUUID queries the telephony service again itself; it does not reuse imei.
        uuid = getMyUUID();
        // The third argument asks the WeChat SDK to check the signature; the same app id is then
        // registered with the SDK.
        weixinAPI = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        weixinAPI.registerApp("YOUR_WEIXIN_APP_ID");

        // The QQAuth and Tencent handles share one app id and are exposed through getQQAuth and
        // getTencent.
        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this);
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this);


        this.startUninstallMonitor();


        // Applies a default Configuration, with a font scale of 1 among its values, to the app
        // Resources, so a larger system font setting does not scale resources loaded through them.
        Resources res = getResources();
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());

        startLocalHttpServer();
        // The cart tab's badge hears the cart count as Messenger message 96.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Reads AppConstants.shopping_item_count at delivery time; getShoppingCartNum
                // stores the new count before sending this action, so the badge receives the fresh
                // value.
                Messenger.getInstance().sendMessage(96, "num", AppConstants.shopping_item_count);
            }
        }, new IntentFilter("com.valnorix.app.action.update_shopping_cart_count"));


        // Sends the push-fetch action once at startup; nothing here waits for a reply.
        Intent ts = new Intent("com.valnorix.alarm.GET_IM_PUSH_ACTION");
        sendBroadcast(ts);

        // onCreate runs on the main thread, so the thread id, the Thread and the no-argument
        // Handler captured below all belong to the UI thread and its Looper.
        mInstance = this;
        mMainThreadId = android.os.Process.myTid();
        mMainThread = Thread.currentThread();
        mMainThreadHandler = new Handler();
        mMainLooper = getMainLooper();
    }

    private static int mMainThreadId = -1;
    private static Thread mMainThread;
    private static Handler mMainThreadHandler;
    private static Looper mMainLooper;

    /**
     * Registers with the XG push service only when the push preference is on; onCreate does not
     * call this method. A failure in enableXGPro is caught so that registration still proceeds. On
     * success, a non-null token is passed to uploadXGToken; on failure, the error is only traced.
     */
    public void xgRegister(){
        if (ValnorixPrefences.isOpenPushService(this)) {
            XGPushConfig.enableDebug(this, false);
            try{
                XGPro.enableXGPro(this, true);
            } catch (Exception e){
                e.printStackTrace();
            }
            XGPushManager.registerPush(this, new XGIOperateCallback() {

                @Override
                public void onSuccess(Object token, int flag) {
                    Debug
                            .trace("XG_Test", "token is : " + token);
                    if(token != null){
                        uploadXGToken(token.toString());
                    }
                }

                @Override
                public void onFail(Object data, int errCode, String msg) {
                    Debug
                            .trace(
                                    "XG_Test",
                                    "注册失败，错误码：" + errCode + ",错误信息：" + msg);
                }
            });
        }
    }

    /**
     * Builds a repeatable id from three device strings, with no random part. The "" + prefix turns
     * a null value into "null", so hashCode cannot fail. The Android ID hash forms the high 64
     * bits. The device id hash, shifted left 32 bits and ORed with the SIM serial hash, forms the
     * low 64 bits.
     */
    private String getMyUUID(){
        final TelephonyManager tm = (TelephonyManager) getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = "" + android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        return uniqueId;
    }


    /**
     * Sends the token as xg_token to push/update_tokens; both the reply and any error are ignored,
     * so a failed upload is not retried here.
     */
    private void uploadXGToken(String token){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("xg_token", token));
        Request.doAsyncRequest(params, "push/update_tokens",
                "GET", new Request.RequestListener() {

                    @Override
                    public void onException(Request.RequestException ex) {

                    }

                    @Override
                    public void onComplete(String result) {
                    }
                });
    }
    /*
     * 启动本地服务
     */
    private void startLocalHttpServer(){
        // Uses the static instance as the Context, so it relies on onCreate having assigned it
        // first.
        Intent intent = new Intent(instance, CoreService.class);
        this.startService(intent);
    }

    /**
     * 微信openAPI的包装类，用来整个Application多次使用
     */
    private IWXAPI weixinAPI;

    /**
     * Returns the handle that onCreate created and registered, unless setWeixinAPI has since
     * replaced it.
     */
    public IWXAPI getWeixinAPI() {
        return weixinAPI;
    }

    public void setWeixinAPI(IWXAPI weixinAPI) {

        this.weixinAPI = weixinAPI;
    }

    private QQAuth mQQAuth;

    public QQAuth getQQAuth(){
        return mQQAuth;
    }

    private Tencent mTencent;

    public Tencent getTencent(){
        return mTencent;
    }

    /**
     * 获取运营商名字
     */
    public void getProvidersName() {
        // Returns nothing: it maps the SIM's IMSI prefix to a carrier name stored in the static
        // providersName, with two of the prefixes sharing one name. A blank IMSI, or any prefix
        // not listed, leaves the field unchanged.
        TelephonyManager telephonyManager = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        String IMSI = telephonyManager.getSubscriberId();

        if (StringUtils.isNotBlank(IMSI)) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
                providersName = "中国移动";
            } else if (IMSI.startsWith("46001")) {
                providersName = "中国联通";
            } else if (IMSI.startsWith("46003")) {
                providersName = "中国电信";
            }
        }
    }

    /**
     * 从WebView内部调用时返回X-Requested-With Header字段使用的值
     */
    public String getPackageName() {
        // Creates an Exception only to read the current call stack. If any frame's class starts
        // with android.webkit or com.android.org.chromium, TaobaoUtil's value is returned instead
        // of the package name. Every other caller, including onCreate's own lookups, gets the real
        // name. The stack walk runs on every call.
        Exception e = new Exception();
        StackTraceElement[] stackTraceElements = e.getStackTrace();
        if (stackTraceElements != null) {
            int size = stackTraceElements.length;
            for (int i = 0; i < size; i++) {
                StackTraceElement sElement = stackTraceElements[i];
                if (sElement != null
                        && (sElement.getClassName().startsWith(
                        "android.webkit") || sElement.getClassName()
                        .startsWith("com.android.org.chromium")))
                    return TaobaoUtil.get_x_requested_with();
            }
        }


        return super.getPackageName();
    }

    public static ValnorixApplication getInstance(){
        return instance;
    }

    //application 数据持久化
    public static void setClubPermission(ClubPermission clubPermission){

        // A null argument is ignored. Otherwise the memory copy is replaced first, then the file
        // is overwritten with the Gson JSON; if writing fails, the error is only printed and the
        // memory copy stays updated.
        if (clubPermission != null){
            synchronized (mClubPermission) {
                mClubPermission = clubPermission;

                try {


                    String json = mGson.toJson(clubPermission);

                    FileOutputStream outStream = getInstance().openFileOutput(mCacheClubPermission, Context.MODE_PRIVATE);
                    outStream.write(json.getBytes());
                    outStream.flush();
                    outStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //检查优惠券是否有新的
    public static void checkCouponHasNew(){
        // Runs only for a logged-in user. A reply whose data status is 1 sets
        // AppConstants.coupon_has_new, and any other status clears it. An empty reply, unparsable
        // JSON or missing data leaves the flag as it was.
        if (ValnorixPrefences.isLogin(getInstance())) {
            List<NameValuePair> paramList = new ArrayList<NameValuePair>();
            Request.doAsyncRequest(paramList, "coupon/notify", "GET",
                    new Request.RequestListener() {

                        @Override
                        public void onException(Request.RequestException ex) {
                        }

                        @Override
                        public void onComplete(String result) {
                            if (!TextUtils.isEmpty(result)) {
                                JSONObject json = (JSONObject) JSONValue.parse(result);
                                JSONObject dataObj = null;
                                if (json != null) {
                                    dataObj = JSonUtils.getJSonObject(json, "data");
                                }

                                if (dataObj != null) {
                                    int status = JSonUtils.getInt(dataObj, "status");
                                    if(status == 1){
                                        AppConstants.coupon_has_new = true;
                                    }
                                    else{
                                        AppConstants.coupon_has_new = false;
                                    }
                                }



                            }
                        }
                    });

        }

    }

    //获取启动时的推广优惠券
    public static void getCoupon(final boolean showScreenCoupon){
        // Returns at once if a coupon dialog has already been shown in this process.
        if(isHasShowCoupon){
            return;
        }
        List<NameValuePair> paramList = new ArrayList<NameValuePair>();
        paramList.add(new BasicNameValuePair("location", "startup"));
        // Any reply with data is stored in AppConstants.promotecoupon, even when showScreenCoupon
        // is false. The full-screen ad is shown only when it was requested, when full_screen
        // exists, and when its coupon_apply_code is not already recorded in ValnorixPrefences. In
        // that case coupon_full_screen_has_new is set and showAdvertisment runs.
        Request.doAsyncRequest(paramList, "note/promote_coupon", "GET",
                new Request.RequestListener() {

                    @Override
                    public void onException(Request.RequestException ex) {
                    }

                    @Override
                    public void onComplete(String result) {
                        if (!TextUtils.isEmpty(result)) {

                            PromoteCoupon coupon = new Gson().fromJsonWithNoException(result, PromoteCoupon.class);
                            if(coupon != null && coupon.data != null){
                                AppConstants.promotecoupon = coupon;

                                if(showScreenCoupon && coupon != null && coupon.data != null && coupon.data.full_screen != null){
                                    //如果本地记录保存的有这张优惠码id,则不show这张优惠券
                                    if(!ValnorixPrefences.isHaveApplyCoupon(ValnorixApplication.getInstance(), coupon.data.full_screen.coupon_apply_code)){
                                        AppConstants.coupon_full_screen_has_new = true;
                                        showAdvertisment();

                                    }


                                }

                            }

                        }
                    }
                });

    }

    /** Shows the full-screen coupon ad with its picture on the activity in front. */
    public static void showAdvertisment() {
        // Needs AppConstants.promotecoupon with full_screen set, as getCoupon ensures before
        // calling. After the bitmap loads, the dialog is built on the main thread, and only if
        // AppStateListener.currentActivity exists. isHasShowCoupon is set only then, so a load
        // error or a missing front activity lets a later getCoupon call try again.
        PicassoUtil.loadingBitmap(AppConstants.promotecoupon.data.full_screen.image_url, new PicassoUtil.CallBack() {
            @Override
            public void onSuccess(final Bitmap bitmap) {
                UIUtils.runInMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if (AppStateListener.currentActivity != null) {
                            isHasShowCoupon = true;
                            AdvertisementDialog dialog = new AdvertisementDialog(AppStateListener.currentActivity);
                            dialog.setContent(bitmap);
                            dialog.show();
                        }
                    }
                });
            }

            @Override
            public void onError() {
            }

            @Override
            public void onPreLoad() {
            }
        }, getInstance());
    }

    //application 数据持久化
    public static ClubPermission getClubPermission(){

        // Reads the cache file on every call while it exists, under the same lock as
        // setClubPermission. A parse that yields an object replaces the memory copy; a failed or
        // null parse keeps the previous copy.
        synchronized (mClubPermission) {
            File f = new File(getInstance().getFilesDir(), mCacheClubPermission);
            if (f.exists()) {

                FileInputStream inputStream;

                try {



                    inputStream = getInstance().openFileInput(mCacheClubPermission);
                    InputStreamReader isr = new InputStreamReader(inputStream);

                    ClubPermission clubPermission = mGson.fromJsonWithNoException(isr, ClubPermission.class);

                    if (clubPermission != null) {
                        mClubPermission = clubPermission;
                    }

                    isr.close();
                    inputStream.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return mClubPermission;
        }

    }


    //获取购物车数量，数量变化时发送广播
    public static void getShoppingCartNum(){
        // Compares the server count with AppConstants.shopping_item_count and broadcasts only on a
        // change. For example, with 2 stored and 3 from the server, the field becomes 3, the
        // action is sent, and the receiver from onCreate passes 3 as message 96; a second reply of
        // 3 sends nothing. Failures and malformed replies leave the count alone.
        List<NameValuePair> param = new ArrayList<NameValuePair>();
        Request.doAsyncRequest(param, "cart/number", "GET",
                new Request.RequestListener() {

                    @Override
                    public void onException(Request.RequestException ex) {
                    }

                    @Override
                    public void onComplete(String result) {
                        if (!TextUtils.isEmpty(result)) {
                            CartNumber cn = new Gson().fromJsonWithNoException(result, CartNumber.class);
                            if (cn != null && cn.data != null && cn.data.info != null) {
                                int count = cn.data.info.count;

                                if (count != AppConstants.shopping_item_count) {
                                    AppConstants.shopping_item_count = count;
                                    ValnorixApplication
                                            .getInstance()
                                            .sendBroadcast(
                                                    new Intent(
                                                            "com.valnorix.app.action.update_shopping_cart_count"));
                                }

                            }

                        }
                    }
                });
    }

    /**
     * On a reply with data, stores midian_openid on the instance before broadcasting the openid
     * action, so listeners read the new value; errors and empty replies change nothing.
     */
    public void getAccountOpenid(){
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        Request.doAsyncRequest(params, "account/openid", "GET", new Request.RequestListener() {
            @Override
            public void onException(Request.RequestException e) {

            }

            @Override
            public void onComplete(String result) {
                if(!TextUtils.isEmpty(result)){
                    AccountOpenid mAccountOpenid = mGson.fromJsonWithNoException(result, AccountOpenid.class);
                    if(mAccountOpenid != null && mAccountOpenid.data != null){
                        ValnorixApplication.getInstance().midian_openid = mAccountOpenid.data.midian_openid;
                        ValnorixApplication.this.sendBroadcast(new Intent("com.valnorix.app.action.get.openid"));
                    }
                }
            }
        });

    }



    public static void refreshClubPermission(boolean forceFresh){

        Debug.info("magic", "refreshClubPermission");
        // A forced refresh first empties the loaded copy through setData(null) and deletes the
        // cache file, even for a logged-out user, so the next getClubPermission has no file to
        // reload.
        if (forceFresh){
            //清除内存缓存
            ValnorixApplication.getClubPermission().setData(null);
            //删除文件缓存
            File f = new File(getInstance().getFilesDir(), mCacheClubPermission);
            if (f.exists()){
                f.delete();
            }
        }

        if (getInstance() != null
                && ValnorixPrefences.isLogin(getInstance())) {


            Debug.info("magic", "获取社区权限");
            // Non-forced calls are throttled by this clock. For example, with a last success at
            // 1000000 ms, a call at 1300000 differs by 300000, which is under 600000, so it is
            // skipped; a call at 1700000 proceeds. Forced calls skip the check.
            long currentTime = android.os.SystemClock.elapsedRealtime();
            if(!forceFresh && (currentTime - mLastTimeClubPermission) < mIntervalClubPermission){
                Debug.info("magic", "刷新间隔太短，忽略本次刷新");
                return ;
            }

            List<NameValuePair> param = new ArrayList<NameValuePair>();
            Request.doAsyncRequest(param, "club/auth", "GET",
                    new Request.RequestListener() {

                        @Override
                        public void onException(Request.RequestException ex) {
                            Debug.info("magic", "社区权限：获取失败");
                        }

                        @Override
                        public void onComplete(String result) {
                            Debug.info("magic", "社区权限:" + result);
                            if (!TextUtils.isEmpty(result)) {
                                ClubPermission clubPermission = new Gson().fromJsonWithNoException(result, ClubPermission.class);
                                if(clubPermission != null){
                                    setClubPermission(clubPermission);
                                    // The timestamp moves only after a parsed reply is saved, so
                                    // failed requests do not delay the next attempt.
                                    mLastTimeClubPermission  = android.os.SystemClock.elapsedRealtime();
                                }

                            }
                        }
                    });
        }


    }

    /**
     * Crashlytics is started before the metadata lookup, so a lookup failure still leaves crash
     * reporting running; the revision is attached under the svnrevision key when it is non-empty.
     */
    private void startCrashlytics() {
        try {

            // 崩溃收集工具
            Crashlytics.start(this);

            ApplicationInfo info = this.getPackageManager()
                    .getApplicationInfo(this.getPackageName(),
                            PackageManager.GET_META_DATA);

            String revision = String.valueOf(info.metaData.get("SVNREVISION"));
            Debug.forcePrint("magic", "svnRevision:"
                    + revision);
            if (!TextUtils.isEmpty(revision)) {
                Crashlytics.setString("svnrevision",revision);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void initNBS(){
    }

    /**
     * For example, CLIENT_CODE 3 and VERSION_NAME "1.0" give "valnorix android 3 1.0".
     */
    public static String getUserAgent() {
        // Before onCreate has read the package data, the result is "valnorix android 0 null".
        String userAgent = "valnorix android " + CLIENT_CODE + " " + VERSION_NAME;
        return userAgent;
    }

    /**
     * Scans the running processes for the one whose pid matches this process and returns its name,
     * or null when none matches.
     */
    private String getCurProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager
                .getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    private void startUninstallMonitor() {
    }

    /**
     * Null until the end of onCreate, unlike getInstance, which is set earlier in it.
     */
    public static ValnorixApplication getApplication() {
        return mInstance;
    }

    /**
     * 获得UI线程ID
     *
     * @return UI线程ID
     */
    public static int getMainThreadId() {
        // Returns -1 until onCreate records the id; the other main-thread getters likewise return
        // null before then.
        return mMainThreadId;
    }

    /**
     * 获得UI线程
     *
     * @return
     */
    public static Thread getMainThread() {
        return mMainThread;
    }

    /**
     * 获得UI线程的Handler
     *
     * @return
     */
    public static Handler getMainHandler() {
        return mMainThreadHandler;
    }

    /**
     * 获得UI线程的Looper
     *
     * @return
     */
    public static Looper getMainThreadLooper() {
        return mMainLooper;
    }

    public void initDisplayProperties() {
        //设置全局屏幕的宽和高
        AppConstants.screenHeight = getResources().getDisplayMetrics().heightPixels;
        AppConstants.screenWidth = getResources().getDisplayMetrics().widthPixels;

        if (AppConstants.screenWidth < AppConstants.screenHeight) {
            int temp = AppConstants.screenHeight;
            AppConstants.screenHeight = AppConstants.screenWidth;
            AppConstants.screenWidth = temp;
        }

        //设置第2侧边栏滑动比
        float secondFragmentFullWidth = AppConstants.screenWidth
                - getResources().getDimension(R.dimen.main_tab_width);
        BaseSecondFragment.FRAGMENT_SIZE_FULL = secondFragmentFullWidth
                / AppConstants.screenWidth;
    }
}
