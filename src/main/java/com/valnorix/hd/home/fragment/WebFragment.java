/*
 * Shows a web page inside a full-size second-level fragment, set up entirely from the fragment
 * arguments when loadData runs. loadData styles the header, configures the WebView, adds an access
 * token to HTTPS start URLs on the app's own domain suffix, applies cookies, and installs the
 * chrome, download and page clients. When a page finishes on a connect/got_auth URL, the auth and
 * type query values are kept and sent to connect/follow, connect/bind or connect/login, and the
 * request callbacks report back through loginHandler. Three broadcast receivers are registered in
 * onInitView and unregistered in onDestroyView; they refresh cookies and call the page's optional
 * MLS JavaScript hooks. An image file chooser opened for page uploads shares mUploadMessage and
 * file with onActivityResult.
 */
package com.valnorix.hd.home.fragment;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.CookieUtil;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.RefreshView;
import com.valnorix.hd.view.TitleBarView;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 浏览器模块
 */
public class WebFragment extends BaseSecondFragment implements RefreshView.Listener ,View.OnClickListener{
    /**
     * Message codes that request callbacks send to loginHandler; its handleMessage acts only on
     * LOGINSUCCESS.
     */
    private static final int LOGINSUCCESS = 1000;
    private static final int LOGINFAIL = 1001;
    private static final int LOGINBUSY = 1002;
    private static final int MSG_FOLLOWSUCESS = 10034;
    private static final int MSG_NOFOLLOW = 10035;
    private static final int BINDSUCCESS = 10038;
    /**
     * Request code that links the chooser started in openFileChooser to the check in
     * onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 10009;
    private Activity  mActivity;
    /**
     * WebView upload callback waiting for a result; set just before the chooser starts, answered
     * once and then cleared in onActivityResult.
     */
    private ValueCallback<Uri> mUploadMessage;
    private TextView titleTextView;
    private String mUrl = null;
    /**
     * Camera output target for the current chooser; onActivityResult falls back to it when the
     * result intent carries no data URI.
     */
    private File file;
    protected String type;
    /**
     * URL-decoded auth value from the got_auth page; sent together with type to the follow, bind
     * or login request.
     */
    private String authValue;
    private boolean mOAth;
    private int mOneKeyFastLoggingType;
    private int mOneKeyFastLogginType = -1;
    /**
     * When true, got_auth handling shows a sharing toast and returns before any request is made.
     */
    private boolean wap_share_auth;
    private  RefreshView refreshView;
    private ViewGroup web_view_container;
    /**
     * True when the start URL is HTTPS and contains connect/client_callback or connect/auth; the
     * back button then closes the page instead of walking the history.
     */
    private boolean mOAuth;
    /**
     * User agent read back at the end of loadData; onPageFinished puts it back for the OAuth start
     * URLs.
     */
    private String mOriginalUserAgent;
    private boolean shut_donw;
    /**
     * When true, got_auth sends the follow request instead of bind or login.
     */
    private boolean isFollowWeibo;
    private WebView  mWeb;
    private JsonObject param;
    /**
     * Chooses bindAccount over doConnLogin once got_auth values are read.
     */
    private boolean bind;
    private View backBtn;
    private View closeBtn;
    private View headerbar;
    private TextView titleOther;
    /**
     * Header colour argument; only the value white changes the header look.
     */
    private String bar_color;
    private String title_other_text;
    /**
     * Refund mode hides the close button and makes back close the page straight away.
     */
    private boolean isRefund;
    private View toShoppingCart;
    /**
     * String flag; only "1" hides the cart button.
     */
    private String hide_cart_button;
    /**
     * String flag; title_other can show only when this is "0".
     */
    private String hide_title_other;

    private String shop_R;

    private String shop_id;

    /**
     * Local asset page shown when a host lookup fails; once it finishes loading, the WebView
     * history is cleared.
     */
    private static final String errorTipUrl = "file:///android_asset/html/set_network_tip.html";
    protected static final Object NEW = null;

    // 后退次数用完后显示关闭按钮
    private int back_count = 3;
    private SensorManager sensorManager;

    private Vibrator vibrator;
    private static final int BACK_COUNT_NUM = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks the base fragment for full size at ratio 1.0.
        setFragmentSizeWithRatio(FRAGMENT_SIZE_FULL, 1.0f);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the receivers, dialogs, system services and intents below, so onInitView relies
        // on onAttach having run first.
        this.mActivity = activity;
    }

    @Override
    public TitleBarView setTitleView(TitleBarView titleBarView) {
        // No title bar view is supplied here; the header comes from this fragment's own layout.
        return null;
    }

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        // Views found here are used by loadData and onClick, so loadData must not run before this
        // method.
        View view = inflater.inflate(R.layout.web_view, container, false);
        headerbar = view.findViewById(R.id.headerbar);
        refreshView = (RefreshView) view.findViewById(R.id.refresh_view);
        refreshView.setListener(this);
        backBtn = view.findViewById(R.id.btn_back);
        backBtn.setOnClickListener(this);
        closeBtn = view.findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(this);
        toShoppingCart = view.findViewById(R.id.to_shoppingcart_btn);
        toShoppingCart.setOnClickListener(this);
        titleOther = (TextView)view.findViewById(R.id.title_other);
        sensorManager = (SensorManager) mActivity.getSystemService(Context.SENSOR_SERVICE);
        vibrator = (Vibrator) mActivity.getSystemService(Context.VIBRATOR_SERVICE);
        titleTextView = (TextView) view.findViewById(R.id.title);
        mWeb = (WebView) view.findViewById(R.id.web);
        // Each receiver is registered against the host activity; every registration is matched by
        // an unregister in onDestroyView, so the two lists must stay in step.
        mActivity.registerReceiver(refreshOpenIdReceiver, new IntentFilter("com.valnorix.app.action.get.openid"));
        mActivity.registerReceiver(loginReceiver, new IntentFilter("com.valnorix.app.action.user_login"));
        mActivity.registerReceiver(uploadReceiver, new IntentFilter("com.valnorix.app.action.upload.success"));
        web_view_container = (ViewGroup)view.findViewById(R.id.web_view_container);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unregistering a receiver that is not registered throws IllegalArgumentException, so
        // these calls must mirror the registrations in onInitView exactly.
        mActivity.unregisterReceiver(refreshOpenIdReceiver);
        mActivity.unregisterReceiver(loginReceiver);
        mActivity.unregisterReceiver(uploadReceiver);
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only for this fragment's chooser with a callback still waiting. With RESULT_OK and
        // a data URI that URI is used; a camera shot that returns no data uses the saved file if
        // it exists; a cancel delivers null.
        if (requestCode == FILECHOOSER_RESULTCODE && mUploadMessage != null) {
            Uri result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getData() != null) {
                    result = data.getData();
                } else if (file != null && file.exists()) {
                    result = Uri.fromFile(file);
                }
            }
            // The WebView expects one answer per chooser, and null counts as cancelled; clearing
            // the field lets the next chooser start fresh.
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }
    }

    /**
     * Re-applies cookies for the start URL whenever the openid broadcast arrives, but only once a
     * URL has been loaded.
     */
    private BroadcastReceiver refreshOpenIdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mWeb != null && !TextUtils.isEmpty(mUrl)) {
                CookieUtil.setCookie(mUrl, mActivity);
            }
        }
    };


    private BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //只要登陆成功了就应该刷新openid
            if (mWeb != null && !TextUtils.isEmpty(mUrl)) {
                CookieUtil.setCookie(mUrl, mActivity);
            }
            ValnorixApplication.getInstance().getAccountOpenid();
            if (mWeb != null) {
                // Calls the page's MLS.didLogin only if the page defines it, so pages without the
                // object raise no script error.
                mWeb.loadUrl("javascript:if (window.MLS) { if (window.MLS.didLogin) window.MLS.didLogin(); }");
            }
        }
    };

    private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The upload result is passed on only when caller equals the simple class name of the
            // host activity; results meant for other screens are ignored.
            String caller = intent.getStringExtra("caller");
            String response = intent.getStringExtra("response");
            if (response != null) {
                // 转义后再拼入JS字符串
                response = response.replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r");
            }
            // Once escaped, a value such as it's becomes it\'s inside the quoted argument; a null
            // response is concatenated as the text null.
            if(mActivity.getClass().getSimpleName().equals(caller)) {
                if (mWeb != null) {
                    mWeb.loadUrl("javascript:if (window.MLS) { if (window.MLS.onUploadComplete) window.MLS.onUploadComplete('"+response+"'); }");
                }
            }

        }
    };

    private void followWeibo() {
        // Sends the follow request with type weibo, the got_auth value and the stored access
        // token; success and failure go to loginHandler as separate codes.
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", "weibo"));
        params.add(new BasicNameValuePair("auth", authValue));
        params.add(new BasicNameValuePair("access_token", ValnorixPrefences.getAccesstoken(mActivity)));
        Request.doAsyncRequest(params, "connect/follow", "POST", new Request.RequestListener() {
            @Override
            public void onComplete(String resp) {
                loginHandler.sendEmptyMessage(MSG_FOLLOWSUCESS);
            }
            @Override
            public void onException(Request.RequestException exception) {
                loginHandler.sendEmptyMessage(MSG_NOFOLLOW);
            }
        });
    }

    private void oneKeyFastLoginJump() {
    }


    /**
     * Adds access_token=<stored token> to HTTPS URLs whose host ends with the app domain suffix,
     * if a token is stored. For example, ?b=1 becomes ?b=1&access_token=T; a query that already
     * holds access_token= stays unchanged. A null host or a parse failure returns the input
     * unchanged.
     */
    private String wrapURL(String uri) {
        try {
            if (TextUtils.isEmpty(uri) == false) {
                URI url = new URI(uri);
                String scheme = url.getScheme();
                // The user-info part is passed on as the user-info argument of the rebuilt URI.
                String authority = url.getUserInfo();
                String host = url.getHost();
                int port = url.getPort();
                String path = url.getPath();
                String query = url.getQuery();
                String fragment = url.getFragment();
                if(host==null){

                }else if("https".equalsIgnoreCase(scheme) && host.endsWith(".valnorix.com")){
                    if (TextUtils.isEmpty(ValnorixPrefences.getAccesstoken(mActivity)) == false) {
                        if (TextUtils.isEmpty(query)) {
                            query = "access_token=" + ValnorixPrefences.getAccesstoken(mActivity);
                        } else {
                            if (query.contains("access_token=") == false) {
                                query = query + "&access_token=" + ValnorixPrefences.getAccesstoken(mActivity);
                            }
                        }
                    }
                    // The seven-argument URI constructor quotes characters that are illegal in
                    // each component, so the rebuilt string can also differ from the input in its
                    // escaping.
                    url = new URI(scheme, authority, host, port, path, query, fragment);
                    uri = url.toString();
                }

            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    @Override
    public void onClick(View v) {
        // Back closes refund and OAuth pages at once; otherwise it steps back in history while it
        // can and closes the page when no history is left.
        switch (v.getId()) {
        case R.id.btn_back:
            if (mOAuth || isRefund) {
                closePage();
            } else {
                if (mWeb.canGoBack() == true) {
                    mWeb.goBack();
                    backcount();
                } else {
                    closePage();
                }
            }
            break;
        case R.id.btn_close:
            closePage();
            break;
            // The cart button only posts a click statistic with r set to mapp-top_navigation.
            case R.id.to_shoppingcart_btn:
                String r = "mapp-top_navigation";
                StatisticsRequestV1.postEventStatistic(
                        "statistics/cart_list_click", new String[] {
                                "r"
                        }, new String[] {
                                r
                        });
                break;
        default:
            break;
        }
    }

    /**
     * Closing works only when the host is MainActivity, by way of its back handling; any other
     * host gets no action.
     */
    private void closePage() {
        if (mActivity instanceof MainActivity) {
            MainActivity mainActivity = (MainActivity) mActivity;
            mainActivity.onBackPressed();
        }
    }

    /**
     * back_count starts at 3, so the third history step shows the close button; the count keeps
     * going down below zero without further effect.
     */
    private void backcount(){
        back_count--;
        if (back_count <= 0) {
            closeBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads the current page; onPageFinished later hides the loading view
        // and closes the refresh view.
        mWeb.reload();
        showLoadingView();
    }

    @Override
    public void onClose() {
    }

    @Override
    protected void reloadData() {
    }
    
    private String errorUrl = "";
    /**
     * Handler with no looper argument, bound to the looper of the thread that creates the
     * fragment; request callbacks post here so their follow-up work runs on that thread.
     */
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGINSUCCESS:// 登录成功
                    // This broadcast also reaches this fragment's own loginReceiver, which
                    // refreshes cookies and calls the page's didLogin hook.
                    getActivity().sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
                    oneKeyFastLoginJump();
                    break;

            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void loadData() {
        // Without arguments nothing is set up at all: no settings, no clients and no page load.
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            showLoadingView();
            isRefund = bundle.getBoolean("refund", false);
            if (isRefund) {
                closeBtn.setVisibility(View.GONE);
            }
            String bootType = bundle.getString(AppConstants.BOOTTYPE);
            if (AppConstants.PUSHBOOT.equals(bootType)) {
                StatisticsRequestV1.postEventStatistic(mActivity, "pushed_view_controller_opened", "");
            }
            String title = bundle.getString("webtitle");
            titleTextView.setText(title);
            wap_share_auth = bundle.getBoolean("wap_share_auth", false);
            String json = bundle.getString("param");
            if (StringUtils.isNotBlank(json)) {
                // Gson throws on malformed JSON, and getAsJsonObject throws IllegalStateException
                // when the text is valid JSON but not an object.
                param = new JsonParser().parse(json).getAsJsonObject();
            }
            isFollowWeibo = bundle.getBoolean("followweibotype", false);
            mOneKeyFastLoggingType = bundle.getInt("one_key_fast_logging_type", -1);

            bar_color = bundle.getString("bar_color");
            hide_cart_button = bundle.getString("hide_cart_button");
            if (StringUtils.isNotBlank(bar_color)) {
                // A white header gets dark text (0xff262626) with the text shadow removed, so the
                // title stays readable on the light background.
                if ("white".equals(bar_color)) {
                    DisplayUtil.setBackgroundKeepPadding(headerbar, R.drawable.top_white_bg);
                    titleTextView.setTextColor(0xff262626);
                    titleTextView.setShadowLayer(0f, 0f, 0f, android.R.color.transparent);

                }

            }
            title_other_text = bundle.getString("title_other_text");
            hide_title_other = bundle.getString("hide_title_other");
            // title_other becomes visible only when hide_title_other is "0" and the text is not
            // blank; its text is set further down on its own.
            if("0".equals(hide_title_other)) {
                if(StringUtils.isNotBlank(title_other_text)) {
                    titleOther.setVisibility(View.VISIBLE);
                }else {
                    titleOther.setVisibility(View.INVISIBLE);
                }
            }else {
                titleOther.setVisibility(View.INVISIBLE);
            }

            shop_id = bundle.getString("shop_id");
            shop_R = bundle.getString("shop_R");
            if (StringUtils.isNotBlank(title_other_text)) {
                titleOther.setText(title_other_text);
            }
            if (StringUtils.isNotBlank(hide_cart_button)) {
                if ("1".equals(hide_cart_button)) {
                    toShoppingCart.setVisibility(View.INVISIBLE);
                }
            }

            bind = bundle.getBoolean("bind", false);
            // JavaScript is needed for the MLS hooks run by the receivers and for the NetTipPage
            // bridge.
            mWeb.getSettings().setJavaScriptEnabled(true);
            mWeb.getSettings().setBuiltInZoomControls(true);
            mWeb.getSettings().setSupportZoom(true);
            mWeb.getSettings().setUseWideViewPort(true);
            mWeb.getSettings().setLoadWithOverviewMode(true);
            mWeb.getSettings().setSupportMultipleWindows(true);
            // Exposes refreshPage and openNetSettingIntent to page scripts under the name
            // NetTipPage, for use by the network error tip page.
            mWeb.addJavascriptInterface(new MLSJavascriptInterface(mActivity), "NetTipPage");
            mUrl = bundle.getString("uri");
            if (StringUtils.isNotBlank(mUrl)) {
                Debug.trace(getTagForDubug(), "web url - : " + mUrl);
                String ua = ValnorixApplication.getUserAgent();
                mWeb.getSettings().setUserAgentString(ua);

                // The OAuth flag is worked out on the raw argument, before wrapURL adds any token.
                mOAuth = mUrl.startsWith("https") && (mUrl.contains("connect/client_callback") || mUrl.contains("connect/auth"));
                mUrl = wrapURL(mUrl);
                // Cookies are applied for the wrapped URL before it is loaded.
                CookieUtil.setCookie(mUrl, mActivity);
                mWeb.loadUrl(mUrl);
                Debug.trace(getTagForDubug(), "web url + : " + mUrl);
            }

            String content = bundle.getString("urlcontent");
            if (StringUtils.isNotBlank(content)) {
                // Inline HTML is loaded with no base URL; if both uri and urlcontent are given,
                // this load is issued after the URL load.
                mWeb.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);
            }
            mWeb.setWebChromeClient(new MyWebChromeClient());
            mWeb.setDownloadListener(new WebViewDownLoadListener());
            mWeb.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedSslError(WebView view,
                        SslErrorHandler handler, SslError error) {
                    // Any SSL error cancels the load, so a page with a certificate problem does
                    // not show.
                    handler.cancel();
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Debug.trace("WebActivity", "onPageFinished : " + url);
                    CookieManager cookieManager = CookieManager.getInstance();
                    String CookieStr = cookieManager.getCookie(url);
                    Debug.trace("WebActivity", "CookieStr : " + (TextUtils.isEmpty(CookieStr) ? "empty" : "present"));

                    // This checks the start URL held in mUrl, not the URL that just finished
                    // loading.
                    if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("https")) {
                        if (mUrl.contains("connect/client_callback") || mUrl.contains("connect/auth")) {//关闭 获取openID
                            mWeb.getSettings().setUserAgentString(mOriginalUserAgent);
                        }
                    }

                    hideLoadingView();
                    if (errorTipUrl.equals(url)) {
                        mWeb.clearHistory();
                    }
                    if(refreshView != null) {
                        refreshView.close();
                    }
                    // On a got_auth page the auth, type and isNewUser query values drive the next
                    // step. If decoding fails, authValue keeps its earlier value.
                    if (url.contains("connect/got_auth")) {
                        String authValueEncode = StringUtils.getUrlParamValue(url, "auth");
                        type = StringUtils.getUrlParamValue(url, "type");
                        ValnorixApplication application = ValnorixApplication.getInstance();
                        try {
                            authValue = URLDecoder.decode(authValueEncode, "UTF-8");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The sharing flow stops here, so no login or bind request is made.
                        if (wap_share_auth) {
                            CustomToast.makeText(mActivity, "正在分享中", 2000).show();
                            if (!TextUtils.isEmpty(authValue)) {
                            }
                            return;
                        }
                        // The follow flow returns before anything is stored on the application
                        // object.
                        if (isFollowWeibo) {
                            followWeibo();
                            return;
                        }
                        // type and auth are stored on the application before the bind or login
                        // request starts.
                        application.type = type;
                        application.auth = authValue;
                        isNewUserValue = StringUtils.getUrlParamValue(url, "isNewUser");
                        if (bind) {
                            bindAccount();
                        } else {
                            doConnLogin();
                        }
                    }
                    super.onPageFinished(view, url);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // URLs starting with the app's own scheme go to CommonFunc and are never
                    // loaded by the WebView.
                    if (url.startsWith("valnorix")) {
                        CommonFunc.paraseWebInternelProtocol(url, mActivity);
                        return true;
                    }
                    return super.shouldOverrideUrlLoading(view, url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                        String description, String failingUrl) {
                    // Only DNS lookup failures switch to the tip page; the failing URL is kept so
                    // refreshPage can retry it.
                    if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                        mWeb.loadUrl(errorTipUrl);
                        errorUrl = failingUrl;
                    }
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }

            });
            // Read after the earlier setUserAgentString, so when a uri argument is given this
            // holds that same user agent.
            mOriginalUserAgent = mWeb.getSettings().getUserAgentString();
        }

    }

    /**
     * Posts type and auth to connect/bind. A failure with a status code other than -1 and a
     * message parses the message as JSON and sends its message field as LOGINFAIL; any other
     * failure sends LOGINBUSY.
     */
    private void bindAccount() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("auth", authValue));
        Request.doAsyncRequest(params, "connect/bind", "POST", new Request.RequestListener() {
            @Override
            public void onComplete(String resp) {
                loginHandler.sendEmptyMessage(BINDSUCCESS);
            }
            @Override
            public void onException(Request.RequestException exception) {
                if(exception!=null&&exception.getStatusCode() != -1&&!TextUtils.isEmpty(exception.getMessage())){
                    String resp = exception.getMessage();
                    JSONObject jsonobject = (JSONObject) JSONValue.parse(resp);
                    String message = JSonUtils.getString(jsonobject, "message");

                    Message msg = new Message();
                    msg.obj = message;
                    msg.what = LOGINFAIL;
                    loginHandler.sendMessage(msg);
                }else{
                    loginHandler.sendEmptyMessage(LOGINBUSY);
                }
            }
        });
    }
    
    protected String isNewUserValue;

    /**
     * Posts type and auth to connect/login. On a non-empty response it stores the user_id,
     * nickname and avatar from the user object in preferences, then sends LOGINSUCCESS; an empty
     * response sends nothing.
     */
    public void doConnLogin() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("auth", authValue));
        Request.doAsyncRequest(params, "connect/login", "POST", new Request.RequestListener() {
            @Override
            public void onComplete(String resp) {
                if(!TextUtils.isEmpty(resp)){
                    JSONObject jsonobject = (JSONObject) JSONValue.parse(resp);
                    JSONObject userobject = JSonUtils.getJSonObject(jsonobject, "user");
                    String userid = (JSonUtils.getString(userobject, "user_id"));
                    String nickname = (JSonUtils.getString(userobject, "nickname"));
                    String avatar = (JSonUtils.getString(userobject, "avatar"));
                    ValnorixPrefences.setNickName(WebFragment.this.getActivity(), nickname);
                    ValnorixPrefences.setUserID(WebFragment.this.getActivity(), userid);
                    ValnorixPrefences.setAvatar(WebFragment.this.getActivity(), avatar);
                    loginHandler.sendEmptyMessage(LOGINSUCCESS);
                }
            }
            @Override
            public void onException(Request.RequestException exception) {
                loginHandler.sendEmptyMessage(LOGINBUSY);

            }
        });
    }
    
    /**
     * Asks before handing a download to another app; the dialog is skipped when the fragment has
     * no activity or the activity is finishing.
     */
    private class WebViewDownLoadListener implements DownloadListener {
        @Override
        public void onDownloadStart(final String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            if (WebFragment.this.getActivity() != null && !WebFragment.this.getActivity().isFinishing()) {
                MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(mActivity, 2);
                builder.setMessageAndStyle("即将通过系统默认浏览器打开下载链接：\n" + url, R.style.MessageBoxMessageStyle).setOtherButton("确定", R.style.DoneButtonStyle, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri content_url = Uri.parse(url);
                        intent.setData(content_url);

                        // Starting an ACTION_VIEW intent that no activity handles would throw
                        // ActivityNotFoundException, so a toast is shown instead when the query
                        // finds none.
                        List<ResolveInfo> list = mActivity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        if (list.size() > 0) {
                            startActivity(intent);
                        } else {
                            CustomToast.makeText(mActivity, "本机未安装相关应用！", 2000).show();
                        }
                        dialog.dismiss();
                    }
                }).setCancelButton(R.string.sync_btn_cancle, R.style.CancelButtonStyle, 0, null).create().show();
            }
        }
    }

    //WebChromeClient
    final class MyWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 final JsResult result) {
            // The alert is shown as a dialog but confirmed at once, so the page script carries on
            // without waiting for the user to dismiss it.
            new MessageBoxDialog.Builder(mActivity, 1)
                    .setMessageAndStyle(message, R.style.MessageBoxMessageStyle)
                    .setCancelButton("知道了", R.style.CancelButtonStyle, 0, null)
                    .create().show();
            result.confirm();
            return true;

        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message,
                                   JsResult result) {

            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message,
                                  String defaultValue, JsPromptResult result) {

            return super.onJsPrompt(view, url, message, message, result);
        }

        /**
         * Older WebView releases call these overloads by name; all of them lead into the
         * single-argument version.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType,String capture) {
            openFileChooser(uploadMsg);
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
            openFileChooser(uploadMsg);
        }

        /**
         * Builds a chooser for gallery images with a camera option. The photo target is CameraTemp
         * under the public Pictures folder, named IMG_<current millis>.jpg, for example
         * IMG_1700000000000.jpg. Only the first camera activity found is offered.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            try {
                File imageStorageDir = new File(
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                        , "CameraTemp");
                if (!imageStorageDir.exists()) {
                    imageStorageDir.mkdirs();
                }
                file = new File(imageStorageDir + File.separator + "IMG_"	+ String.valueOf(System.currentTimeMillis())	+ ".jpg");
                Uri imageUri = Uri.fromFile(file);

                final List<Intent> cameraIntents = new ArrayList<Intent>();
                final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                final List<ResolveInfo> listCam = mActivity.getPackageManager().queryIntentActivities(captureIntent, 0);
                ResolveInfo resolveinfocam = null;
                if(listCam.size()>0){
                    resolveinfocam = listCam.get(0);
                }
                if(resolveinfocam!=null){
                    final String packageName = resolveinfocam.activityInfo.packageName;
                    final Intent intent = new Intent(captureIntent);
                    intent.setComponent(new ComponentName(resolveinfocam.activityInfo.packageName, resolveinfocam.activityInfo.name));
                    intent.setPackage(packageName);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    cameraIntents.add(intent);
                }
                // The callback is stored before the chooser starts, so onActivityResult can answer
                // it.
                mUploadMessage = uploadMsg;
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.setType("image/*");
                Intent chooserIntent = Intent.createChooser(i, "选择操作方式：");

                // EXTRA_INITIAL_INTENTS puts the camera intent next to the content pickers in the
                // same chooser.
                chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[0]));
                startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
            }
            catch(Exception e) {}
        }

    }

    private class MLSJavascriptInterface {
        private Context context = null;

        public MLSJavascriptInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void refreshPage() {
            Activity activity = (Activity)context;
            // WebView and view calls must run on the UI thread, so the reload is posted there.
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // errorUrl starts as an empty string and is set by onReceivedError when a host
                    // lookup fails.
                    if(errorUrl != null) {
                        showLoadingView();
                        mWeb.loadUrl(errorUrl);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openNetSettingIntent() {
            Intent intent = null;
            // Newer SDKs open wireless settings by action; older builds name the settings
            // component directly.
            if (android.os.Build.VERSION.SDK_INT > 10) {
                intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            } else {
                intent = new Intent();
                ComponentName component = new ComponentName("com.android.settings","com.android.settings.WirelessSettings");
                intent.setComponent(component);
                intent.setAction("android.intent.action.VIEW");
            }
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
