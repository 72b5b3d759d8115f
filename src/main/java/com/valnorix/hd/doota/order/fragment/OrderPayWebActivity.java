/*
 * Shows the payment step for one order in a WebView and sends the order down the matching payment
 * path. Launch extras fill the order fields. A pay_url passed in loads at once; otherwise one of
 * two server calls, picked by fetch type, returns JSON whose code and flags choose the UnionPay
 * SDK, a QQ pay call, the WebView, a message, or a pay-way picker. The r value goes out with each
 * request and is replaced by the one each parsed response carries, so later calls send the latest
 * one. The complete button asks the server for the pay status and leaves for a result page, while
 * page loads seen in the WebView are gathered and posted for statistics when the activity stops.
 */
package com.valnorix.hd.doota.order.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.valnorix.hd.R;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.dialog.PromptDialog;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.qqapi.QQUtil;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.GetWeChatAppPayTask;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.wxapi.WXUtil;
import com.tenpay.paybyqq.Tenpay;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * 支付网页
 */
public class OrderPayWebActivity extends MainActivity implements View.OnClickListener {    
    /**
     * Values of the fetch_type extra: FETCH calls pay/fetchurl and SEND calls pay/send; with no
     * pay_url, any other value makes requestFetchUrl request nothing.
     */
    public static final int PAYWEB_FETCH_URL_TYPE_FETCH = 0;
    public static final int PAYWEB_FETCH_URL_TYPE_SEND = 1;
    
    /**
     * Top bar buttons handled in onClick: left steps back in WebView history, right steps forward,
     * refresh reloads.
     */
    private ImageView mNavLeft, mNavRight, mNavRefresh;    
    private WebView mWebView;  
    /**
     * Starts the pay/verify status check through findPayStatus.
     */
    private View mCompletePayBtn;
    /**
     * Visible while a request or a page load is running; loadingBarSwitcher ignores calls made
     * before initPayView has found it.
     */
    private ProgressBar mLoadingBar;
    
    /**
     * Order fields read from the launch intent; mOrderId is replaced by the order_id of a code 0
     * pay-URL response, and fetchPayUrl fills an empty mBuyerUid from the stored user id.
     */
    private String mTotalPrice, mOrderId, mTotalId, mBuyerUid; 
    /**
     * Bank and channel are sent only when non-empty and are overwritten when the pay-way picker
     * returns result 400.
     */
    private String mBankName, mPayChannel;
    /**
     * SEND is the default both here and when the intent lacks the extra.
     */
    private int mFetchType = PAYWEB_FETCH_URL_TYPE_SEND;
    /**
     * mPayUrl skips the server call when set; mErrorUrl keeps the URL whose host lookup failed so
     * refreshPage can retry it; r is sent with requests and overwritten from each parsed
     * response's top-level r.
     */
    private String mPayUrl, mErrorUrl, r;
    
    /**
     * Created on first use for WeChat app pay and reused on later picks.
     */
    private GetWeChatAppPayTask getWeChatAppPayTask;
    //qq支付是否执行回调
    private boolean isQQPayCallFinish = false;
    /**
     * Visit records of date in seconds, url and r, added in onPageStarted and posted in onStop.
     */
    private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // MainActivity.onCreate sets up its own views (initView); this page's come after them.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window feature is requested above this call because features must be set before any
        // content view, and the parent sets up its views here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_pay_web);        
        // Must run before initPayView, which calls requestFetchUrl and so reads mPayUrl and
        // mFetchType.
        getIntentData();
        initPayView();
    }

    /**
     * The tabs MainActivity sets up are not this page's: none opens here.
     */
    @Override
    public void onCheck(int firstIndex) {
    }

    /**
     * Finds the views, wires the clicks, enables JavaScript and multiple windows, exposes
     * MLSJavascriptInterface to page scripts as NetTipPage, then starts the first load.
     */
    @SuppressLint("JavascriptInterface")    
    private void initPayView() {
        mCompletePayBtn = findViewById(R.id.complete_pay_btn); 
        mCompletePayBtn.setOnClickListener(this);
        mLoadingBar = (ProgressBar)findViewById(R.id.progressbar_loading);     
        mNavLeft = (ImageView) findViewById(R.id.img_left);
        mNavLeft.setOnClickListener(this);
        mNavRefresh = (ImageView) findViewById(R.id.img_refresh1);        
        mNavRefresh.setOnClickListener(this);
        mNavRight = (ImageView) findViewById(R.id.img_right);
        mNavRight.setOnClickListener(this);
        mWebView = (WebView) findViewById(R.id.web);
        mWebView.getSettings().setJavaScriptEnabled(true);       
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.addJavascriptInterface( new MLSJavascriptInterface(this), "NetTipPage");
        requestFetchUrl();
        mWebView.setWebChromeClient(new PayWebChromeClient());
        mWebView.setWebViewClient(new PayWebViewClient());
    }
    
    /**
     * 请求支付链接
     */
    private void requestFetchUrl(){
        // A pay_url from the launch intent wins; only when it is null or empty does the fetch type
        // choose a server call.
        if(!TextUtils.isEmpty(mPayUrl)){
            mWebView.loadUrl(mPayUrl);
        }else{
            switch (mFetchType) {
                case PAYWEB_FETCH_URL_TYPE_FETCH:
                    fetchPayUrl();
                    break;
                case PAYWEB_FETCH_URL_TYPE_SEND:
                    sendGetPayUrl();
                    break;                
                default:
                    break;
            }
        }
    }
    
    /**
     * 获取传入参数
     */
    private void getIntentData(){
        Intent intent = getIntent();    
        mOrderId = intent.getStringExtra("order_id");
        mTotalId = intent.getStringExtra("total_id");
        mBuyerUid = intent.getStringExtra("buyer_uid");
        mTotalPrice = intent.getStringExtra("total_price");
        mPayChannel = intent.getStringExtra("pay_channel");
        mBankName = intent.getStringExtra("bank_name");
        mFetchType = intent.getIntExtra("fetch_type", PAYWEB_FETCH_URL_TYPE_SEND);
        mPayUrl = intent.getStringExtra("pay_url");
        this.r = intent.getStringExtra("r");
    }
    
    /**
     * 获取支付链接
     */
    private void sendGetPayUrl(){
        // Both callbacks hide the bar; an empty response is dropped, so the page just stays blank
        // with no message.
        loadingBarSwitcher(true);
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("order_id", mOrderId));
        nameParams.add(new BasicNameValuePair("total_id", mTotalId));
        nameParams.add(new BasicNameValuePair("buyer_uid", mBuyerUid));
        nameParams.add(new BasicNameValuePair("total_price", mTotalPrice));
        //支付接口版本号
        nameParams.add(new BasicNameValuePair("version", "4"));
        // Source is "1-" followed by the app version name.
        nameParams.add(new BasicNameValuePair("source", "1-"+ValnorixApplication.VERSION_NAME));
      if (!TextUtils.isEmpty(mPayChannel)) {
          nameParams.add(new BasicNameValuePair("pay_channel",
                  mPayChannel));
      }
      if (!TextUtils.isEmpty(mBankName)) {
          nameParams.add(new BasicNameValuePair("bank_name",
                  mBankName));
      }
      nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequestWithHandlder(nameParams, "pay/send", "POST", new Request.RequestListener() {           
            @Override
            public void onException(Request.RequestException e) {
                loadingBarSwitcher(false);
            }            
            @Override
            public void onComplete(String response) {
                loadingBarSwitcher(false);
                if(!TextUtils.isEmpty(response)){
                    sendGetPayUrlSuccess(response);
                }
            }
        });
    }
    
    /**
     * 获取支付链接（fetchurl接口）
     */
    private void fetchPayUrl(){
        // Same response handling as sendGetPayUrl, but it sends an empty twitter_id instead of
        // total_id and can fill the buyer uid from preferences.
        loadingBarSwitcher(true);
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        // The stored id is kept in mBuyerUid, so later calls reuse it.
        if(TextUtils.isEmpty(mBuyerUid))
            mBuyerUid = ValnorixPrefences.getUserID(this);     
        nameParams.add(new BasicNameValuePair("buyer_uid", mBuyerUid));
        nameParams.add(new BasicNameValuePair("order_id", mOrderId));
        nameParams.add(new BasicNameValuePair("total_price", mTotalPrice));
        nameParams.add(new BasicNameValuePair("twitter_id", ""));
        if (!TextUtils.isEmpty(mPayChannel)) {
            nameParams.add(new BasicNameValuePair("pay_channel",
                    mPayChannel));
        }
        if (!TextUtils.isEmpty(mBankName)) {
            nameParams.add(new BasicNameValuePair("bank_name",
                    mBankName));
        }
        nameParams.add(new BasicNameValuePair("version", "4"));
        nameParams.add(new BasicNameValuePair("source", "1-"+ValnorixApplication.VERSION_NAME));
        nameParams.add(new BasicNameValuePair("r", this.r));
        Request.doAsyncRequestWithHandlder(nameParams, "pay/fetchurl", "POST", new Request.RequestListener() {           
            @Override
            public void onException(Request.RequestException e) {
                loadingBarSwitcher(false);
            }            
            @Override
            public void onComplete(String response) {
                loadingBarSwitcher(false);
                if(!TextUtils.isEmpty(response)){
                    sendGetPayUrlSuccess(response);
                }
            }
        });
    }
    
    /**
     * 处理成功后返回的json数据
     * @param payUrlResult
     */
    private void sendGetPayUrlSuccess(String payUrlResult){
        // The code comes from the nested data object, while r is read from the top level of the
        // response.
        JSONObject jsonObject = (JSONObject) JSONValue.parse(payUrlResult);
        JSONObject o = JSonUtils.getJSonObject(jsonObject, "data");
        r = JSonUtils.getString(jsonObject, "r");
        int code = JSonUtils.getInt(o, "code");
        // Code 0 starts payment, 1 shows msg as a toast, 9 and 4 show msg in a dialog whose OK
        // opens a fragment, and any other code shows msg and then leaves for the unpaid list.
        switch (code) {
            case 0:            
                mOrderId = JSonUtils.getString(o, "order_id");
                String pay_url = JSonUtils.getString(o, "url");
                // Both flags default to -1 when absent, so only an explicit 1 picks a native path;
                // UnionPay is tested first, so if both are 1 the UnionPay path runs.
                int isUnionPay = JSonUtils.getIntDefault(o, "is_unionpay", -1);
                int isMobQq = JSonUtils.getIntDefault(o, "is_mobqq",-1);
                if(isUnionPay == 1) {
                    if(!TextUtils.isEmpty(pay_url)) {
                        // The url goes to the UnionPay SDK, which runs its own screen on top of
                        // this one.
                        UPPayAssistEx.startPayByJAR(this, PayActivity.class, null,  null, pay_url, "00");
                    } else {
                        CustomToast.makeText(this, "支付失败", 4000).show();
                        finish();
                    } 
                } else if(isMobQq == 1){
                    if(!TextUtils.isEmpty(pay_url)){
                        // When the QQ check fails the page closes. When it passes, the bar stays
                        // on and the flag below lets onStop close this page once the QQ app comes
                        // to the front.
                        if(QQUtil.chackQQPay(this)){
                            Tenpay.startQQPay(getApplicationContext(), pay_url);
                            loadingBarSwitcher(true);
                            /**
                             * 由qq回调来结束此页面
                             */
                            isQQPayCallFinish = true;
                        }else{
                            finish();
                        }
                    }else{
                        CustomToast.makeText(this, "支付失败", 4000).show();
                        finish();
                    }
                } else{
                    if(!TextUtils.isEmpty(pay_url)) {
                        // Any other channel loads the returned url in this WebView; an empty url
                        // closes the page without a message.
                        mWebView.loadUrl(pay_url);
                    } else {
                        finish();
                    }                 
                }
                break;
            // The page stays open after the toast, so the user can go back or retry.
            case 1:
                String tipContent = JSonUtils.getString(o, "msg");            
                CustomToast.makeText(this, tipContent, 4000).show();      
                break;
            // Pressing OK opens OrderDetailFragment for the current order id and r through
            // showSecondFragment.
            case 9:
                String nullUserIdMsg = JSonUtils.getString(o, "msg");
                new PromptDialog(this,
                        R.style.Theme_at_her, nullUserIdMsg,
                        getResources().getString(
                                R.string.order_pay_dialog_ok),
                        new PromptDialog.ActionCallbackListenner() {
                            @Override
                            public void actionSure() {                                
                                OrderDetailFragment detail = new OrderDetailFragment();
                                Bundle args = new Bundle();
                                args.putString("order_id", mOrderId);
                                args.putString("r", r);
                                detail.setArguments(args);
                                showSecondFragment(detail);
                            }
                        }).show();
                break;
                // Pressing OK opens OrderPayWayFragment with payway_type_from 1; its callback
                // repeats the requestCode 100 handling of onActivityResult.
                case 4:
                    String changePayway = JSonUtils.getString(o, "msg");
                    new PromptDialog(this,
                            R.style.Theme_at_her, changePayway,
                            getResources().getString(
                                    R.string.order_pay_dialog_ok),
                            new PromptDialog.ActionCallbackListenner() {
                                @Override
                                public void actionSure() {
                                  OrderPayWayFragment payWayFragment = new OrderPayWayFragment(new OrderPayWayFragment.onOrderPayWayCallBack() {
                                      @Override
                                      public void callback(int resultCode, Intent data) {
                                          // Result 400 saves the new channel and bank, reports
                                          // them to the server, then starts WeChat app pay, QQ pay
                                          // or pay/send again; result 500 closes the page.
                                          switch (resultCode) {
                                              case 400:
                                                  mBankName = data.getStringExtra("bank_name");
                                                  mPayChannel = data.getStringExtra("bank_id");
                                                  // 更新订单
                                                  updateOrderPayType(mPayChannel, mBankName);
                                                  // 判断是否为微信支付
                                                  if (WXUtil.checkIsWechatPay(mPayChannel)) {
                                                    // If the WeChat check fails, nothing more happens
                                                    // here.
                                                    if (WXUtil.checkWXPay(OrderPayWebActivity.this)) {
                                                      if (null == getWeChatAppPayTask) {
                                                        getWeChatAppPayTask = new GetWeChatAppPayTask(
                                                            OrderPayWebActivity.this, r);
                                                      }
                                                      getWeChatAppPayTask.setFinishFlag(true);
                                                      getWeChatAppPayTask.getWebChatAppPayData(mOrderId,
                                                          mPayChannel, mBankName);
                                                    }
                                                  }else if (QQUtil.checkIsQQPay(mPayChannel)) {
                                                    if(QQUtil.checkQQ(OrderPayWebActivity.this)){
                                                      // If the QQ check fails, no new pay URL is
                                                      // requested.
                                                      sendGetPayUrl();
                                                    }
                                                  } else {
                                                    sendGetPayUrl();
                                                  }
                                                  break;
                                              case 500:
                                                  finish();
                                                  break;
                                          }
                                      }
                                  });
                                  Bundle bundle = new Bundle();
                                  bundle.putInt("payway_type_from", 1);
                                  bundle.putString("order_id", mOrderId);
                                  bundle.putString("total_id", mTotalId);
                                  payWayFragment.setArguments(bundle);
                                  showSecondFragment(payWayFragment);
                                }
                            }).show();
                    break;
                    
            // The dialog shows only when msg is non-empty. For example, code 2 with a msg shows
            // the dialog, and OK closes this page and opens the unpaid list; with an empty msg
            // nothing visible happens.
            default:
                String msgString=JSonUtils.getString(o, "msg");
                PromptDialog pd = new PromptDialog(this,
                        R.style.Theme_at_her, msgString,
                        getResources().getString(
                                R.string.order_pay_dialog_ok),
                        new PromptDialog.ActionCallbackListenner() {
                            @Override
                            public void actionSure() {
                                finish();
                                step2NoPayTab();
                            }
                        });
                if(!TextUtils.isEmpty(msgString))
                    pd.show();
                break;
        }
    }
    
    /**
     * Keeps the loading bar in step with page loads, sends doota links to app code, records visits
     * and swaps in a local tip page when a host lookup fails.
     */
    class PayWebViewClient extends WebViewClient {
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler,
           SslError error) {       
            // Any SSL error cancels that load, so such a page never shows.
            handler.cancel();
        }
        @Override
        public void onPageFinished(WebView view, String url) {        
            loadingBarSwitcher(false);
            super.onPageFinished(view, url);
        }
        
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
          Debug.trace("payweb", "load_url==" + url);
          boolean handled = false;
          // URLs starting with doota go to CommonFunc.parseDootaPayWebUrl with this activity and
          // are not loaded; other URLs get the default answer, which lets the WebView load them
          // itself.
          if(url.startsWith("doota")){
            CommonFunc.parseDootaPayWebUrl(url, OrderPayWebActivity.this);
            handled = true;
          }else{
            handled = super.shouldOverrideUrlLoading(view, url);
          }
          return handled;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A visit is recorded only while r is non-empty; the date is whole seconds, so 1234567
            // ms becomes "1234".
            if (!StringUtils.isNullOrEmpty(r)) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("date", (System.currentTimeMillis() / 1000) + "");
                map.put("url", url);
                map.put("r", r);
                list.add(map);
            }
            loadingBarSwitcher(true);
            super.onPageStarted(view, url, favicon);
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only host lookup failures show the bundled tip page; the failing URL is kept so the
            // page's refreshPage call can load it again. Other errors get the default handling.
            if(errorCode == ERROR_HOST_LOOKUP){                
                mWebView.loadUrl("file:///android_asset/html/set_network_tip.html");
                mErrorUrl = failingUrl;
            }
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
        
    }   
    
    /**
     * onJsAlert shows page alerts in the app's MessageBoxDialog; confirm and prompt keep the
     * default handling.
     */
    final class PayWebChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                JsResult result) {        
            MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(
                    OrderPayWebActivity.this, 1);
            builder.setTitleAndStyle("Alert", R.style.MessageBoxTitleStyle)
                    .setMessageAndStyle(message, R.style.MessageBoxMessageStyle)
                    .setCancelButton("OK", R.style.CancelButtonStyle,
                            0, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    dialog.dismiss();
                                }
                            }).create().show();
            // The alert is confirmed before the user taps OK, so the script goes on at once;
            // returning true stops the WebView's own dialog.
            result.confirm();
            return true;
        }       
       
        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
            return super.onJsConfirm(view, url, message, result);
        }
       
        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
            return super.onJsPrompt(view, url, message, message, result);
        }
    }
    
    /**
     * 页面不可见时调用
     */
    @Override
    public void onStop() {        
      // Posts the gathered visits, hides the bar and, if QQ pay was started, clears the flag and
      // closes this page.
      super.onStop();
      StatisticsRequestV1.postUrlRecordStatisticsByList(list);
      loadingBarSwitcher(false); 
      if(isQQPayCallFinish){
        isQQPayCallFinish = false;
        finish();
      }
    }
    
    /**
     * webview回退 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {      
        // Back walks WebView history first; on the first page it finishes the activity and still
        // passes the key on to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {  
            if (mWebView != null && mWebView.canGoBack()) {  
                mWebView.goBack();  
                return true;  
            } 
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * 顶部功能键点击响应
     */
    @Override
    public void onClick(View v) {
        // At either end of history, the arrow buttons show a short toast instead of leaving.
        switch (v.getId()) {
        case R.id.complete_pay_btn:
            findPayStatus();
            break;
        case R.id.img_right:
            if (mWebView.canGoForward()){
                mWebView.goForward();
            } else {
                CustomToast.makeText(getBaseContext(), getResources().getString(R.string.order_pay_web_last), 2000).show();
            }
            break;
        case R.id.img_left:
            if (mWebView.canGoBack()){
                mWebView.goBack();
            } else {
                CustomToast.makeText(getBaseContext(), getResources().getString(R.string.order_pay_web_first), 2000).show();
            }
            break;
        case R.id.img_refresh1:
            if(mWebView != null){
                loadingBarSwitcher(true);
                mWebView.reload();
            }
            break;
        }
    }
    
    /**
     * 完成支付(发送检测当前支付状态请求)
     */
    private void findPayStatus(){
        // The bar is hidden only in onComplete, so after a failed request it stays visible.
        loadingBarSwitcher(true);
        List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
        nameParams.add(new BasicNameValuePair("order_id", mOrderId));
        nameParams.add(new BasicNameValuePair("r", r));
        Request.doAsyncRequestWithHandlder(nameParams, "pay/verify", "GET", new Request.RequestListener() {            
            @Override
            public void onException(Request.RequestException e) {
            }            
            @Override
            public void onComplete(String result) {
                loadingBarSwitcher(false);
                if(!TextUtils.isEmpty(result))
                    findPayStatusSuccess(result);
            }
        });          
    }
    
    /**
     * 处理请求检测当前支付状态成功方法
     */
    private void findPayStatusSuccess(String result){
        JSONObject object = (JSONObject)JSONValue.parse(result);
        JSONObject o = JSonUtils.getJSonObject(object, "data");
        r = JSonUtils.getString(object, "r");
        int status = JSonUtils.getInt(o, "status");
        // The order-list refresh broadcast goes out for every parsed response, before the status
        // is checked.
        sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
        // Status 0 shows a dialog whose OK opens the unpaid list and closes this page; status 1
        // opens RecommendBuyActivity with CLEAR_TOP and r and closes; other statuses do nothing
        // more.
        switch (status) {
        case 0:
            String dialogTitle =  getResources().getString(R.string.order_pay_dialog_title);
            String dialogBtn =  getResources().getString(R.string.order_pay_dialog_ok);
            PromptDialog dialog = new PromptDialog(OrderPayWebActivity.this,
                    R.style.Theme_at_her, dialogTitle,
                    dialogBtn,
                    new PromptDialog.ActionCallbackListenner() {
                        @Override
                        public void actionSure() {
                            step2NoPayTab();
                            OrderPayWebActivity.this.finish();
                        }
                    });
            dialog.show();
            break;
        case 1://进入推荐购买页面
            Intent recommendIntent = new Intent(this, RecommendBuyActivity.class);
            recommendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            recommendIntent.putExtra("r", r);
            startActivity(recommendIntent);
            OrderPayWebActivity.this.finish();
            break;
        }
    }   

    /***********************************银联支付 start*****************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 100 carries a pay-way pick (400 chosen, 500 closed); request 10 carries a
      // pay_result extra.
      if (requestCode == 100) {
        switch (resultCode) {
          case 400:
            mBankName = data.getStringExtra("bank_name");
            mPayChannel = data.getStringExtra("bank_id");
            // 更新订单
            updateOrderPayType(mPayChannel, mBankName);
            // 判断是否为微信支付
            if (WXUtil.checkIsWechatPay(mPayChannel)) {
              if (WXUtil.checkWXPay(OrderPayWebActivity.this)) {
                if (null == getWeChatAppPayTask) {
                  getWeChatAppPayTask = new GetWeChatAppPayTask(OrderPayWebActivity.this, r);
                }
                getWeChatAppPayTask.setFinishFlag(true);
                getWeChatAppPayTask.getWebChatAppPayData(mOrderId, mPayChannel, mBankName);
              }
            } else if (QQUtil.checkIsQQPay(mPayChannel)) {
              if (QQUtil.checkQQ(OrderPayWebActivity.this)) {
                sendGetPayUrl();
              } else {
                // Returning here skips super.onActivityResult when the QQ check fails.
                return;
              }
            } else {
              sendGetPayUrl();
            }
            break;

          case 500:
            finish();
            break;
        }
      } else if (requestCode == 10) {
          // pay_result is matched without case: success opens the recommendation page, fail and
          // cancel open the unpaid list. For example, "CANCEL" shows the cancel toast and opens
          // the unpaid list. Any other value shows no toast, and every request 10 result closes
          // this page.
          String resultStr = data.getExtras().getString("pay_result");
          String resultMsg = "";
        sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
          if (resultStr.equalsIgnoreCase("success")) {
              resultMsg = "支付成功";
              Intent recommendIntent = new Intent(this, RecommendBuyActivity.class);
              recommendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
              startActivity(recommendIntent);
          } else if (resultStr.equalsIgnoreCase("fail")) {
              resultMsg = "支付失败";
              step2NoPayTab();
          } else if (resultStr.equalsIgnoreCase("cancel")) {
              resultMsg = "取消支付";
              step2NoPayTab();
          }
          if(!TextUtils.isEmpty(resultMsg)){
              CustomToast.makeText(this, resultMsg, 4000).show();
          }
          finish();
      }
      super.onActivityResult(requestCode, resultCode, data);
    }
  
  /***********************************银联支付 end*****************************************/
    
  private void updateOrderPayType(String pay_channel, String bank_name) {
    // 更新订单支付方式，不处理返回结果
    List<NameValuePair> nameParams = new ArrayList<NameValuePair>();
    // As in the pay-URL requests, channel and bank go only when non-empty, while order id, source
    // and r are always sent.
    nameParams.add(new BasicNameValuePair("order_id", mOrderId));
    if (!TextUtils.isEmpty(pay_channel)) {
      nameParams.add(new BasicNameValuePair("pay_channel", pay_channel));
    }
    if (!TextUtils.isEmpty(bank_name)) {
      nameParams.add(new BasicNameValuePair("bank_name", bank_name));
    }
    nameParams.add(new BasicNameValuePair("source", "1-" + ValnorixApplication.VERSION_NAME));
    nameParams.add(new BasicNameValuePair("r", r));
    Request.doAsyncRequestWithHandlder(nameParams, "order/unpayed_update", "POST", new Request.RequestListener() {

      @Override
      public void onException(Request.RequestException e) {
      }

      @Override
      public void onComplete(String response) {
      }
    });
  }
    
    /**
     * 处理@Js中的一些方法
     *
     */
    private class MLSJavascriptInterface{
        /**
         * Methods called by page scripts; the WebView runs them off the UI thread, so refreshPage
         * moves its WebView calls back with runOnUiThread.
         */
        private Context context=null;

        public MLSJavascriptInterface(Context context) {
            this.context = context;
        }

        /**
         * 重新刷新页面
         */
        @JavascriptInterface
        public void refreshPage() {
            ((Activity) context).runOnUiThread(new Runnable() {
                public void run() {
                    // Does nothing unless a host lookup failure has stored a URL.
                    if (mErrorUrl != null) {                    	
                        loadingBarSwitcher(true);
                        mWebView.loadUrl(mErrorUrl);
                    } 
                }
            });
        }

        /**
         * 跳到网络设置
         */
        @JavascriptInterface
        public void openNetSettingIntent(){
            // Opens the system wireless settings screen from the activity context that was passed
            // in.
            Intent intent=new Intent("android.settings.WIRELESS_SETTINGS");
            context.startActivity(intent);
        }

    }
  
    /**
     * 显示/隐藏进度条
     * @param isShow
     */
    private void loadingBarSwitcher(boolean isShow){
        // INVISIBLE keeps the bar's layout space, and it is hidden only when currently shown.
        if(mLoadingBar != null){
            if(isShow){
                mLoadingBar.setVisibility(View.VISIBLE);
            }else{
                if(mLoadingBar.isShown()){
                    mLoadingBar.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Opens MainActivity on order list type 1 with the unpaid title; callers finish this page
     * themselves.
     */
    private void step2NoPayTab() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("order_list_type", 1);
        intent.putExtra("title", "待付款");
        startActivity(intent);
    }

}
