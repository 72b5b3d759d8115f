/*
 * Hosts a WebView page with a custom header. The launching Intent's extras configure the title,
 * the header style, whether the cart and close buttons show, and either a URL or raw HTML to load.
 * A WebViewClient sends non-http schemes to the app or the system, and swaps in a bundled tip page
 * when a host lookup fails. It also watches for a connect/got_auth callback URL, whose auth and
 * type parameters drive a follow, register, bind or login request. Those requests report through
 * loginHandler, which toasts and finishes. Broadcast receivers, a shake listener and the file
 * chooser answer the page by loading javascript: URLs that call optional window.MLS hooks.
 */
package com.valnorix.hd.activity;

import android.annotation.SuppressLint;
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
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valnorix.gson.Gson;
import com.valnorix.hd.R;
import com.valnorix.hd.app.AppConstants;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.alert.MessageBoxDialog;
import com.valnorix.hd.app.model.RegisterModel;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.app.utils.BaseAPI;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.CommonFunc;
import com.valnorix.hd.utils.CookieUtil;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.DisplayUtil;
import com.valnorix.hd.utils.JSonUtils;
import com.valnorix.hd.utils.StringUtils;
import com.valnorix.hd.view.RefreshView;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class WebActivity extends BaseActivity implements RefreshView.Listener, View.OnClickListener {

	/**
	 * Request code that openFileChooser passes to startActivityForResult; onActivityResult matches
	 * it to route the picked image to mUploadMessage.
	 */
	private static final int FILECHOOSER_RESULTCODE = 10009;

	private WebView mWeb = null;

	/**
	 * Start URL from the "uri" extra, possibly rewritten by wrapURL. onResume checks it for the
	 * shake tag, and the broadcast receivers re-apply its cookies.
	 */
	private String mUrl = null;

	private View headerbar;
	private RefreshView refreshView;
	private View backBtn;
	private View closeBtn;
	private View toShoppingCart;
	private TextView titleOther;
	private ViewGroup web_view_container;

	/**
	 * Last URL that failed with a host lookup error; the bridge's refreshPage reloads it.
	 */
	private String errorUrl = "";

	private boolean shut_donw = true;
	private boolean isRefund = false;
	private boolean isFollowWeibo = false;
	/**
	 * Taken from the "one_key_fast_logging_type" extra. Any value other than -1 sends a new user
	 * through bindRegister instead of the gender branch.
	 */
	private int mOneKeyFastLogginType = -1;

	private ProgressBar loadingBar;

	private static final String MALE = "m";
	private static final String FMALE = "f";
	private static final String NEW = "1";
	/**
	 * Message codes posted to loginHandler by the network callbacks; every case ends by finishing
	 * the activity.
	 */
	private static final int LOGINSUCCESS = 1000;
	private static final int LOGINFAIL = 1001;
	private static final int LOGINBUSY = 1002;
	/**
	 * Bundled page shown in place of a page whose host could not be resolved. Its history is
	 * cleared once it loads, so Back does not land on it.
	 */
	private static final String errorTipUrl = "file:///android_asset/html/set_network_tip.html";
	private static final int MSG_FOLLOWSUCESS = 10034;
	private static final int MSG_NOFOLLOW = 10035;
	private static final int BINDSUCCESS = 10038;

	private String isNewUserValue;
	private String authValue;
	private String type;
	private String bar_color;
	private String title_other_text;
	private String shop_id;
	private String shop_R;
	private String hide_title_other;
	private String hide_cart_button;
	private boolean fromwx;
	private boolean bind;
	private JSONObject param;

	private SensorManager sensorManager;
	/**
	 * Substring of mUrl that makes onResume register the accelerometer listener.
	 */
	private String shake_tag = "mlsshake";
	private Vibrator vibrator;
	private static final int VIBRATE_TIME = 200;
	/**
	 * Minimum gap in milliseconds between strong readings before a shake counts again.
	 */
	private static final int TIME_INTERVAL = 1000;

	/**
	 * Time of the last reading over the threshold. It is updated on every such reading, so a
	 * continuous shake keeps pushing the window forward and fires only once until the device rests
	 * for a second.
	 */
	private long lastUpdateTime = 0;

	/**
	 * Acceleration threshold compared with the absolute x and y readings. onCreate overwrites it
	 * per device product, and because it is static, the value set by the most recently created
	 * instance applies to all instances.
	 */
	private static int medumValue = 11;

	/**
	 * Set when the start URL is an https connect page. The header back button then always closes
	 * the page instead of stepping through WebView history.
	 */
	private boolean mOAuth = false;
	private Gson mGson = new Gson();
	/**
	 * Default user agent, captured before any override so onPageFinished can restore it after the
	 * connect pages.
	 */
	private String mOriginalUserAgent;
	/**
	 * When true, a got_auth callback just finishes the activity and sends no account request.
	 */
	private boolean wap_share_auth;

	/**
	 * Asks the rest of the app to refresh the shopping cart after a login or bind succeeds: it
	 * broadcasts a refresh action and reloads the cart count.
	 */
	private void oneKeyFastLoginJump() {
		Intent intent = new Intent("com.valnorix.app.action.refresh.shoppingcart");
		sendBroadcast(intent);
		ValnorixApplication.getShoppingCartNum();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Writes into the custom header's title view, not the window title, which onCreate removes
	 * with FEATURE_NO_TITLE.
	 */
	public void setTitle(String title) {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText(title);
	}

	/**
	 * Adds the stored access token as an access_token query parameter for hosts ending in the
	 * checked domain suffix, unless the query already holds one. For such a host, ?x=1 becomes
	 * ?x=1&access_token=T, and no query becomes ?access_token=T. Empty URLs, other hosts and
	 * unparseable URLs come back unchanged.
	 */
	private String wrapURL(String url) {
		if (TextUtils.isEmpty(url)) {
			return url;
		}
		try {
			URI uri = new URI(url);
			String scheme = uri.getScheme();
			String userInfo = uri.getUserInfo();
			String host = uri.getHost();
			int port = uri.getPort();
			String path = uri.getPath();
			String query = uri.getQuery();
			String fragment = uri.getFragment();
			// getHost returns null for opaque or host-less URIs, which therefore skip the rewrite.
			if (host != null && (host.endsWith(".valnorix.com"))) {
				if (!TextUtils.isEmpty(ValnorixPrefences.getAccesstoken(this))) {
					if (TextUtils.isEmpty(query)) {
						query = "access_token="
								+ ValnorixPrefences.getAccesstoken(this);
					} else if (!query.contains("access_token=")) {
						query += "&access_token="
								+ ValnorixPrefences.getAccesstoken(this);
					}
				}
				// The getters return decoded components, and the multi-argument constructor quotes
				// any characters illegal in each part when rebuilding.
				uri = new URI(scheme, userInfo, host, port, path, query,
						fragment);
				url = uri.toString();
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return url;
	}

	/**
	 * Sets up the header from the extras and registers the three receivers that onDestroy
	 * unregisters. It then configures the WebView and its script bridge, loads the "uri" or
	 * "urlcontent" extra, and installs the clients. It ends by picking the shake threshold.
	 */
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.web_view);

		headerbar = findViewById(R.id.headerbar);
		refreshView = (RefreshView) findViewById(R.id.refresh_view);
		refreshView.setListener(this);
		backBtn = findViewById(R.id.btn_back);
		backBtn.setOnClickListener(this);
		closeBtn = findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(this);

		toShoppingCart = findViewById(R.id.to_shoppingcart_btn);
		toShoppingCart.setOnClickListener(this);

		// The same "fengkong" extra also decides what onDestroy does with BaseAPI.
		if (getIntent().getBooleanExtra("fengkong", false)) {
			toShoppingCart.setVisibility(View.INVISIBLE);
		}

		titleOther = (TextView) findViewById(R.id.title_other);
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// Each registration here must stay paired with the unregisterReceiver calls in onDestroy.
		registerReceiver(refreshOpenIdReceiver, new IntentFilter(
				"com.valnorix.app.action.get.openid"));
		registerReceiver(loginReceiver, new IntentFilter("com.valnorix.app.action.user_login"));
		registerReceiver(uploadReceiver, new IntentFilter(
				"com.valnorix.app.action.upload.success"));

		Intent intent = getIntent();
		isRefund = intent.getBooleanExtra("refund", false);
		if (isRefund) {
			closeBtn.setVisibility(View.GONE);
		}
		String bootType = intent.getStringExtra(AppConstants.BOOTTYPE);
		// Pages opened from a push log an open event here and a matching close event in onDestroy.
		if (AppConstants.PUSHBOOT.equals(bootType)) {
			StatisticsRequestV1.postEventStatistic(this,
					"pushed_view_controller_opened", "");
		}
		String title = intent.getStringExtra("webtitle");
		wap_share_auth = intent.getBooleanExtra("wap_share_auth", false);
		if (intent.hasExtra("param")) {
			String pa = intent.getStringExtra("param");
			param = (JSONObject) JSONValue.parse(pa);
		}
		TextView titleTextView = (TextView) findViewById(R.id.title);
		titleTextView.setText(title);

		loadingBar = (ProgressBar) findViewById(R.id.progressbar_loading);

		isFollowWeibo = intent.getBooleanExtra("followweibotype", false);
		mOneKeyFastLogginType = intent.getIntExtra("one_key_fast_logging_type",
				-1);

		bar_color = intent.getStringExtra("bar_color");
		hide_cart_button = intent.getStringExtra("hide_cart_button");
		// Only the literal "white" switches to the light header with dark, unshadowed title text;
		// any other value keeps the default look.
		if (!TextUtils.isEmpty(bar_color) && "white".equals(bar_color)) {
			DisplayUtil.setBackgroundKeepPadding(headerbar, R.drawable.top_white_bg);
			titleTextView.setTextColor(0xff262626);
			titleTextView.setShadowLayer(0.0f, 0.0f, 0.0f,
					android.R.color.transparent);
		}
		title_other_text = intent.getStringExtra("title_other_text");
		hide_title_other = intent.getStringExtra("hide_title_other");
		// The secondary title shows only when hide_title_other is exactly "0" and text is present.
		// null or any other value hides it.
		if ("0".equals(hide_title_other) && !TextUtils.isEmpty(title_other_text)) {
			titleOther.setVisibility(View.VISIBLE);
		} else {
			titleOther.setVisibility(View.INVISIBLE);
		}

		shop_id = intent.getStringExtra("shop_id");
		shop_R = intent.getStringExtra("shop_R");

		if (!TextUtils.isEmpty(title_other_text)) {
			titleOther.setText(title_other_text);
			if (titleOther.getVisibility() == View.VISIBLE
					&& getString(R.string.shop_new_enter).equals(
							title_other_text)) {
				titleOther.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

					}
				});
			}
		}

		if (!TextUtils.isEmpty(hide_cart_button) && "1".equals(hide_cart_button)) {
			toShoppingCart.setVisibility(View.INVISIBLE);
		}

		bind = intent.getBooleanExtra("bind", false);

		web_view_container = (ViewGroup) findViewById(R.id.web_view_container);
		mWeb = (WebView) findViewById(R.id.web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setBuiltInZoomControls(true);
		mWeb.getSettings().setSupportZoom(true);
		mWeb.getSettings().setUseWideViewPort(true);
		if (android.os.Build.VERSION.SDK_INT >= 7) {
			mWeb.getSettings().setLoadWithOverviewMode(true);
		}
		mWeb.getSettings().setSupportMultipleWindows(true);
		// Exposes the bridge to page scripts as window.NetTipPage, so a page can call refreshPage
		// or openNetSettingIntent.
		mWeb.addJavascriptInterface(new MLSJavascriptInterface(this),
				"NetTipPage");

		mOriginalUserAgent = mWeb.getSettings().getUserAgentString();

		if (intent != null && intent.getExtras() != null) {
			if (intent.hasExtra("uri")) {
				mUrl = intent.getExtras().getString("uri");
				Debug.trace("WebActivity", "web url - : " + mUrl);
				// Only https URLs containing connect/client_callback or connect/auth get the app's
				// user agent and the access token, and mark the page as OAuth.
				if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("https")) {
					if (mUrl.contains("connect/client_callback")
							|| mUrl.contains("connect/auth")) {
						String userAgent = ValnorixApplication.getUserAgent();
						mWeb.getSettings().setUserAgentString(userAgent);
						mOAuth = true;
						mUrl = wrapURL(mUrl);
					}
				}
				// Cookies are written before loadUrl so the first request already carries them.
				CookieUtil.setCookie(mUrl, this);
				mWeb.loadUrl(mUrl);
				Debug.trace("WebActivity", "web url + : " + mUrl);
			}
			// When both extras are present, the HTML load is issued after the URL load.
			if (intent.hasExtra("urlcontent")) {
				String urlcontent = intent.getExtras().getString("urlcontent");
				mWeb.loadDataWithBaseURL(null, urlcontent, "text/html",
						"utf-8", null);
			}
		}

		mWeb.setWebChromeClient(new MyWebChromeClient());
		mWeb.setDownloadListener(new WebViewDownLoadListener());
		mWeb.setWebViewClient(new WebViewClient() {

			// elapsedRealtime of the last internal-protocol link handled; the initial -1 lets the
			// first link through.
			private long mLastime = -1;

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling refuses every page with a certificate error, so such a page fails to
				// load.
				handler.cancel();
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Debug.trace("WebActivity", "onPageFinished : " + url);
				// For URLs containing the checked host fragment, the element with id onekey is
				// hidden after load.
				if (url.contains("qq.com")) {
					view.loadUrl("javascript:document.getElementById('onekey').style.display = 'none';");
				}

				CookieManager cookieManager = CookieManager.getInstance();
				String CookieStr = cookieManager.getCookie(url);
				Debug.trace("WebActivity", "CookieStr : " + CookieStr);
				// Undoes the user agent override once a connect page finishes, so later loads go
				// out with the default agent again.
				if (!TextUtils.isEmpty(mUrl) && mUrl.startsWith("https")) {
					if (mUrl.contains("connect/client_callback")
							|| mUrl.contains("connect/auth")) {
						mWeb.getSettings().setUserAgentString(mOriginalUserAgent);
					}
				}
				if (loadingBar != null && loadingBar.isShown()) {
					loadingBar.setVisibility(View.INVISIBLE);
				}
				// Clearing history once the tip page finishes keeps Back from returning to the
				// failed entry.
				if (errorTipUrl.equals(url)) {
					mWeb.clearHistory();
				}
				if (refreshView != null)
					refreshView.close();
				// Callback order: wap_share_auth only finishes, and the follow flow sends
				// connect/follow and finishes. Otherwise, a new user ("isNewUser" is "1") with a
				// one-key type registers. Without a type, gender "m" toasts and finishes, and
				// gender "f" binds if a user id is stored, otherwise finishes. Any other gender
				// leaves the page open. Existing users bind when the "bind" extra is set and log
				// in otherwise.
				if (url.contains("connect/got_auth")) {
					String authValueEncode = StringUtils.getUrlParamValue(url,
							"auth");
					type = StringUtils.getUrlParamValue(url, "type");

					ValnorixApplication app = (ValnorixApplication) getApplication();

					try {
						// If decoding fails, authValue keeps its earlier value, null on the first
						// callback, and that value is what the requests send.
						authValue = URLDecoder.decode(authValueEncode, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (wap_share_auth) {
						finish();
						return;
					}
					if (isFollowWeibo) {
						followWeibo();
						// The activity finishes right after the request starts, so the follow
						// result toast comes from loginHandler once the page is gone.
						finish();
						return;
					}

					// Stored on the application object so the values outlive this activity.
					app.type = type;
					app.auth = authValue;
					isNewUserValue = StringUtils.getUrlParamValue(url,
							"isNewUser");
					if (NEW.equals(isNewUserValue)) {
						if (mOneKeyFastLogginType != -1) {
							bindRegister();
						} else {
							String strGender = StringUtils.getUrlParamValue(
									url, "gender");
							if (MALE.equals(strGender)) {
								CustomToast
										.makeText(
												getBaseContext(),
												getResources()
														.getString(
																R.string.login_male_prompt),
												2000).show();
								shut_donw = false;
								finish();
							} else if (FMALE.equals(strGender)) {
								String userId = ValnorixPrefences
										.getUserID(getBaseContext());
								if (userId != null) {
									bindAccount();
								} else {
									String nickname = StringUtils
											.getUrlParamValue(url, "nickname");
									if (!TextUtils.isEmpty(nickname)) {
										try {
											nickname = URLDecoder.decode(
													nickname, "utf-8");
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
									finish();
								}
							}
						}
					} else {
						if (bind) {
							bindAccount();
						} else {
							doConnLogin();
						}
					}
				}
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Debug.trace("WebActivity", "shouldOverrideUrlLoading : " + url);
				// Returns true, meaning handled here, for every non-http scheme. For http and
				// https it defers to the base class so the WebView loads the page itself.
				boolean ret = true;
				if (!TextUtils.isEmpty(url)) {
					// This override is applied to any matching link, including plain http ones.
					if (url.contains("connect/client_callback")
							|| url.contains("connect/auth")) {
						String userAgent = ValnorixApplication.getUserAgent();
						view.getSettings().setUserAgentString(userAgent);
					}
				}
				if (url.startsWith("valnorix")) {
					// ignore repeated internal protocol links within one second
					if (SystemClock.elapsedRealtime() - mLastime > 1000) {
						CommonFunc.paraseWebInternelProtocol(url,
								WebActivity.this);
						// The timestamp moves only when a link is handled, so dropped repeats do
						// not extend the one-second window.
						mLastime = SystemClock.elapsedRealtime();
					}
				} else if (url.startsWith("sms:")) {
					// For "sms:123" the number is "123". The compose intent targets "smsto:123"
					// and puts the number in the message body as well.
					String number = url.substring(url.indexOf(':') + 1);
					Uri smsToUri = Uri.parse("smsto:" + number);
					Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
					intent.putExtra("sms_body", number);
					startActivity(intent);
				} else if (url.startsWith("mqqwpa:") || url.startsWith("tel:")) {
					CommonFunc.openURL(WebActivity.this, url);
				} else if (url.startsWith("http:") || url.startsWith("https:")) {
					ret = super.shouldOverrideUrlLoading(view, url);
				} else {
					// Any other scheme goes to the system as ACTION_VIEW. If no app handles it,
					// the link is dropped with only a stack trace.
					Intent txwb_intent = new Intent(Intent.ACTION_VIEW);
					Uri txwb_url = Uri.parse(url);
					txwb_intent.setData(txwb_url);
					try {
						startActivity(txwb_intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap fav) {
				Debug.trace("WebActivity", "onPageStarted : " + url);
				super.onPageStarted(view, url, fav);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// Only host lookup failures swap in the tip page; other error codes leave the
				// WebView's own error display.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					mWeb.loadUrl(errorTipUrl);
					errorUrl = failingUrl;
				}
				super.onReceivedError(view, errorCode, description, failingUrl);
				Debug.info("WebActivity", String.format("onReceivedError: %s", failingUrl));
			}
		});

		if (Build.PRODUCT.toLowerCase().startsWith("meizu")) {
			medumValue = 12;
		} else {
			medumValue = 17;
		}

	}

	private void bindRegister() {
		showDialog(getString(R.string.accountbind_bind));
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("reg_with_mobile", "0"));

		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("auth", authValue));
		params.add(new BasicNameValuePair("auto_generate_nickname", "1"));
		Request.doAsyncRequestWithHandlder(this, params, "connect/register",
				"POST", new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						dismissDialog();
						// Status -1 is treated as a network failure. Otherwise the body is parsed,
						// and its error text is shown only when error_code is -1 and the text is
						// non-empty.
						if (e.getStatusCode() == -1) {
							CustomToast.makeText(
									getApplicationContext(),
									getResources()
											.getString(R.string.network_error_hint),
									2000).show();
						} else {
							RegisterModel mModel = mGson
									.fromJsonWithNoException(e.getResponse(),
											RegisterModel.class);
							if (mModel != null && mModel.error_code == -1
									&& !TextUtils.isEmpty(mModel.getError())) {
								CustomToast.makeText(
										getApplicationContext(),
										mModel.getError(),
										2000).show();
							}

						}
						finish();

					}

					@Override
					public void onComplete(String response) {
						dismissDialog();
						if (!TextUtils.isEmpty(response)) {
							RegisterModel mModel = mGson
									.fromJsonWithNoException(response,
											RegisterModel.class);
							// error_code 0 is the only success value.
							if (mModel != null && mModel.error_code == 0) {
								doConnLogin();
							} else {
								CustomToast.makeText(
										getApplicationContext(),
										getResources()
												.getString(
														R.string.invalid_username_password),
										2000).show();
							}

						} else {
							CustomToast.makeText(
									getApplicationContext(),
									getResources()
											.getString(
													R.string.invalid_username_password),
									2000).show();
						}
					}
				});
	}

	// invokes WebView lifecycle methods that are not public on older platforms
	private void callHiddenWebViewMethod(String name) {
		if (null != mWeb) {
			try {
				// getMethod finds only public no-argument methods. Any lookup or invocation
				// failure is just logged, so the call does nothing where the method is absent.
				Method method = WebView.class.getMethod(name);
				method.invoke(mWeb);
			} catch (Exception e) {
				Debug.trace("WebActivity : ", e.toString());
			}
		}
	}

	/**
	 * The accelerometer listener is registered only for shake-tagged URLs; onPause unregisters it
	 * unconditionally, balancing this call.
	 */
	protected void onResume() {
		if (sensorManager != null) {
			if (!TextUtils.isEmpty(mUrl) && mUrl.contains(shake_tag)) {
				sensorManager.registerListener(eventListener,
						sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
						SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
		super.onResume();
		callHiddenWebViewMethod("onResume");
	}

	protected void onPause() {
		if (sensorManager != null) {
			sensorManager.unregisterListener(eventListener);
		}
		super.onPause();
		callHiddenWebViewMethod("onPause");
	}

	protected void onStop() {
		super.onStop();
		shut_donw = true;
	}

	/**
	 * Hardware Back closes refund pages, and any page with no history. Otherwise it steps back and
	 * counts the step. Either way the event is consumed.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isRefund) {
				closePage();
			} else if (!mWeb.canGoBack()) {
				closePage();
			} else {
				mWeb.goBack();
				backcount();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Counts down in-page back steps: 3, 2, 1, then 0 on the third step, which reveals the close
	 * button.
	 */
	private int back_count = 3;
	private static final int BACK_COUNT_NUM = 3;

	private void backcount() {
		back_count--;
		// Using <= keeps the button visible as the count goes negative on later steps.
		if (back_count <= 0) {
			closeBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Binds the third-party auth to the current account, reporting only through loginHandler. A
	 * failure carrying a status other than -1 and a message has that message parsed as JSON, and
	 * its "message" field is sent with LOGINFAIL; every other failure sends LOGINBUSY.
	 */
	private void bindAccount() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("auth", authValue));
		Request.doAsyncRequest(params, "connect/bind", "POST",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						if (e != null && e.getStatusCode() != -1
								&& !TextUtils.isEmpty(e.getMessage())) {
							JSONObject jobject = (JSONObject) JSONValue
									.parse(e.getMessage());
							String hint = JSonUtils
									.getString(jobject, "message");

							Message msg = new Message();
							msg.obj = hint;
							msg.what = LOGINFAIL;

							loginHandler.sendMessage(msg);
						} else {
							loginHandler.sendEmptyMessage(LOGINBUSY);
						}

					}

					@Override
					public void onComplete(String response) {
						loginHandler.sendEmptyMessage(BINDSUCCESS);
					}
				});
	}

	/**
	 * Logs in with type, auth and the stored access token. A non-empty response has its "user"
	 * object's id, nickname and avatar saved to preferences before LOGINSUCCESS. An empty response
	 * posts nothing and leaves the page open.
	 */
	public void doConnLogin() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("auth", authValue));
		params.add(new BasicNameValuePair("access_token",
				ValnorixPrefences.getAccesstoken(this)));
		Request.doAsyncRequest(params, "connect/login", "POST",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						loginHandler.sendEmptyMessage(LOGINBUSY);
					}

					@Override
					public void onComplete(String response) {
						if (!TextUtils.isEmpty(response)) {
							JSONObject jobject = (JSONObject) JSONValue
									.parse(response);
							JSONObject userobject = JSonUtils.getJSonObject(
									jobject, "user");

							String userid = JSonUtils.getString(userobject,
									"user_id");
							String nickname = JSonUtils.getString(userobject,
									"nickname");
							String avatar = JSonUtils.getString(userobject,
									"avatar");

							ValnorixPrefences.setNickName(WebActivity.this,
									nickname);
							ValnorixPrefences.setUserID(WebActivity.this,
									userid);
							ValnorixPrefences.setAvatar(WebActivity.this,
									avatar);

							loginHandler.sendEmptyMessage(LOGINSUCCESS);
						}
					}
				});
	}

	/**
	 * Unregisters the receivers from onCreate and answers a pending file chooser with null so the
	 * page is not left waiting. For "fengkong" pages it always unblocks BaseAPI requests, and also
	 * calls toLogin first if the page was left through Back.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		String bootType = getIntent().getStringExtra(AppConstants.BOOTTYPE);
		if (AppConstants.PUSHBOOT.equals(bootType)) {
			StatisticsRequestV1.postEventStatistic(this,
					"pushed_view_controller_closed", "");
		}
		unregisterReceiver(refreshOpenIdReceiver);
		unregisterReceiver(loginReceiver);
		unregisterReceiver(uploadReceiver);
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		}
		if (getIntent() != null
				&& getIntent().getBooleanExtra("fengkong", false)) {
			if (mBackPressed) {
				BaseAPI.getInstance().toLogin();
				BaseAPI.getInstance().blockRequest(false);
			} else {
				BaseAPI.getInstance().blockRequest(false);
			}
		}
	}

	/**
	 * Set by onBackPressed, which closePage also reaches, and read in onDestroy.
	 */
	private boolean mBackPressed = false;
	/**
	 * Created during construction on the main thread, so handleMessage runs there. LOGINSUCCESS
	 * and BINDSUCCESS broadcast the login action, which this activity's own loginReceiver also
	 * receives while it is still registered. Only BINDSUCCESS sets RESULT_OK.
	 */
	private Handler loginHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOGINSUCCESS:
				sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
				finish();
				oneKeyFastLoginJump();
				break;
			case LOGINFAIL:
				String result = (String) msg.obj;
				CustomToast.makeText(getBaseContext(), result,
						2000).show();
				finish();
				break;
			case LOGINBUSY:
				CustomToast.makeText(
						getBaseContext(),
						getResources()
								.getString(R.string.network_error_hint),
						2000).show();
				finish();
				break;
			case BINDSUCCESS:
				CustomToast.makeText(getBaseContext(), "绑定成功",
						2000).show();
				sendBroadcast(new Intent("com.valnorix.app.action.user_login"));
				setResult(Activity.RESULT_OK);
				oneKeyFastLoginJump();
				finish();
				break;
			case MSG_FOLLOWSUCESS:
				CustomToast.makeText(getBaseContext(), "关注成功",
						2000).show();
				finish();
				break;
			case MSG_NOFOLLOW:
				CustomToast.makeText(getBaseContext(), "关注失败",
						2000).show();
				finish();
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Methods reached from page script through the bridge. refreshPage posts its work to the UI
	 * thread because the WebView must be driven from there.
	 */
	private class MLSJavascriptInterface {
		private Context context = null;

		public MLSJavascriptInterface(Context context) {
			this.context = context;
		}

		@JavascriptInterface
		public void refreshPage() {
			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Shows the spinner and reloads the URL whose host lookup last failed;
					// onPageFinished hides the spinner again.
					if (errorUrl != null) {
						if (loadingBar != null) {
							loadingBar.setVisibility(View.VISIBLE);
						}
						mWeb.loadUrl(errorUrl);
					}
				}
			});
		}

		@JavascriptInterface
		public void openNetSettingIntent() {
			Intent settingIntent;
			// Above API 10 the public wireless settings action is used; older platforms open the
			// settings component by explicit name. Launch failures are only printed.
			if (android.os.Build.VERSION.SDK_INT > 10) {
				settingIntent = new Intent(
						android.provider.Settings.ACTION_WIRELESS_SETTINGS);
			} else {
				settingIntent = new Intent();
				ComponentName comp = new ComponentName(
						"com.android.settings",
						"com.android.settings.WirelessSettings");
				settingIntent.setComponent(comp);
				settingIntent.setAction("android.intent.action.VIEW");
			}
			try {
				startActivity(settingIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Same flow as the connect requests, but type is fixed to "weibo" and the outcome maps to the
	 * follow success or failure messages.
	 */
	private void followWeibo() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", "weibo"));
		params.add(new BasicNameValuePair("auth", authValue));
		params.add(new BasicNameValuePair("access_token",
				ValnorixPrefences.getAccesstoken(getBaseContext())));
		Request.doAsyncRequest(params, "connect/follow", "POST",
				new Request.RequestListener() {

					@Override
					public void onException(Request.RequestException e) {
						loginHandler.sendEmptyMessage(MSG_NOFOLLOW);
					}

					@Override
					public void onComplete(String response) {
						loginHandler.sendEmptyMessage(MSG_FOLLOWSUCESS);
					}
				});
	}

	final class MyWebChromeClient extends WebChromeClient {

		/**
		 * Shows the app's own dialog and confirms at once, so the script continues without waiting
		 * for the user.
		 */
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			new MessageBoxDialog.Builder(WebActivity.this, 1)
					.setMessageAndStyle(message,
							R.style.MessageBoxMessageStyle)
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

		// offers the camera alongside the image picker for file inputs
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {
			try {
				// Prepares a timestamped JPEG path under public Pictures/CameraTemp. The first
				// camera app found is told to write there, and the path is kept in file so
				// onActivityResult can return it when the result carries no data.
				File imageStorageDir = new File(
						Environment
								.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
						"CameraTemp");
				if (!imageStorageDir.exists()) {
					imageStorageDir.mkdirs();
				}
				file = new File(imageStorageDir + File.separator + "IMG_"
						+ String.valueOf(System.currentTimeMillis()) + ".jpg");
				Uri imageUri = Uri.fromFile(file);

				List<Intent> cameraIntents = new ArrayList<Intent>();
				Intent captureIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				List<ResolveInfo> listCam = getPackageManager()
						.queryIntentActivities(captureIntent, 0);
				ResolveInfo camInfo;
				// Only the first resolved camera activity is offered next to the image picker.
				if (listCam.size() > 0) {
					camInfo = listCam.get(0);
				} else {
					camInfo = null;
				}
				if (camInfo != null) {
					String packageName = camInfo.activityInfo.packageName;
					Intent cameraIntent = new Intent(captureIntent);
					cameraIntent.setComponent(new ComponentName(
							camInfo.activityInfo.packageName,
							camInfo.activityInfo.name));
					cameraIntent.setPackage(packageName);
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
					cameraIntents.add(cameraIntent);
				}

				mUploadMessage = uploadMsg;
				Intent contentIntent = new Intent(Intent.ACTION_GET_CONTENT);
				contentIntent.addCategory(Intent.CATEGORY_OPENABLE);
				contentIntent.setType("image/*");
				// The chooser lists image GET_CONTENT providers, with the camera intent added
				// through EXTRA_INITIAL_INTENTS.
				Intent chooserIntent = Intent.createChooser(contentIntent,
						"选择操作方式：");
				chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
						cameraIntents.toArray(new Parcelable[0]));
				startActivityForResult(chooserIntent, FILECHOOSER_RESULTCODE);
			} catch (Exception e) {
			}
		}

		/**
		 * Both longer openFileChooser signatures ignore their extra arguments and reuse the
		 * one-argument form.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType) {
			openFileChooser(uploadMsg);
		}

		public void openFileChooser(ValueCallback<Uri> uploadMsg,
				String acceptType, String capture) {
			openFileChooser(uploadMsg);
		}
	}

	public ValueCallback<Uri> mUploadMessage;
	private File file;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Uses the picked content URI when the result is OK and carries data; otherwise it falls
		// back to the camera file if one exists, else null. The callback is cleared afterwards so
		// onDestroy does not answer it twice.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null != mUploadMessage) {
				Uri result = null;
				if (data != null && data.getData() != null
						&& resultCode == Activity.RESULT_OK) {
					result = data.getData();
				} else if (file != null && file.exists()) {
					result = Uri.fromFile(file);
				}
				mUploadMessage.onReceiveValue(result);
				mUploadMessage = null;
			}
		} else if (requestCode == 1004
				&& resultCode == 200 && mWeb != null
				&& data != null) {
			// The address extra is inserted into the script unquoted, so it must already be a
			// JavaScript expression such as an object literal.
			String address = data.getStringExtra("address");
			if (!TextUtils.isEmpty(address)) {
				StringBuilder sb = new StringBuilder();
				sb.append("javascript:")
						.append("if (window.MLS) { if (window.MLS.onPickAddress) window.MLS.onPickAddress(")
						.append(address).append("); }");
				mWeb.loadUrl(sb.toString());
			}
		}
	}

	private class WebViewDownLoadListener implements DownloadListener {
		@Override
		public void onDownloadStart(final String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Asks for confirmation before handing the download URL to a viewer, and skips the
			// dialog while the activity is finishing. The intent starts only when some activity
			// resolves it; otherwise a toast appears.
			if (!isFinishing()) {
				MessageBoxDialog.Builder builder = new MessageBoxDialog.Builder(
						WebActivity.this, 2);
				builder.setMessageAndStyle("即将通过系统默认浏览器打开下载链接：\n" + url,
						R.style.MessageBoxMessageStyle)
						.setOtherButton("确定", R.style.DoneButtonStyle,
								0,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										Intent intent = new Intent();
										intent.setAction("android.intent.action.VIEW");
										Uri content_url = Uri.parse(url);
										intent.setData(content_url);
										List<ResolveInfo> list = getPackageManager()
												.queryIntentActivities(intent,
														PackageManager.MATCH_DEFAULT_ONLY);
										if (list.size() > 0) {
											startActivity(intent);
										} else {
											CustomToast
													.makeText(
															WebActivity.this,
															"本机未安装相关应用！",
															2000)
													.show();
										}
										dialog.dismiss();
									}
								})
						.setCancelButton(R.string.sync_btn_cancle,
								R.style.CancelButtonStyle, 0, null).create()
						.show();
			}
		}

	}

	@Override
	public void onRefresh() {
		// onPageFinished later hides the spinner and closes the pull-to-refresh view.
		mWeb.reload();
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClose() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// Unlike hardware Back, the header button also closes OAuth pages outright.
			if (mOAuth || isRefund || !mWeb.canGoBack()) {
				closePage();
			} else {
				mWeb.goBack();
				backcount();
			}
			break;

		case R.id.btn_close:
			closePage();
			break;
		}
	}

	/**
	 * The second setResult replaces the first, so the caller receives RESULT_OK with
	 * options=canceled. onBackPressed then finishes the activity and marks mBackPressed.
	 */
	private void closePage() {
		this.shut_donw = false;

		setResult(Activity.RESULT_OK);

		Intent i = new Intent();
		i.putExtra("options", "canceled");
		setResult(RESULT_OK, i);
		onBackPressed();
	}

	private static String toJsStringLiteral(String value) {
		return "\"" + JSONValue.escape(String.valueOf(value)).replace("%", "\\u0025") + "\"";
	}

	public void signInCallBack(String miyao) {
		// Hands the value to the page as the encryString field of an object, only if onSigninEncry
		// exists.
		String mm = "if (window.MLS && window.MLS.onSigninEncry) {window.MLS.onSigninEncry({'encryString':"
				+ toJsStringLiteral(miyao) + "});}";
		if (mWeb != null) {
			mWeb.loadUrl("javascript:" + mm);
		}
	}

	public void onBackPressed() {
		super.onBackPressed();
		mBackPressed = true;
	}

	/**
	 * Only re-applies cookies for the start URL; the page is not reloaded.
	 */
	private BroadcastReceiver refreshOpenIdReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWeb != null && !TextUtils.isEmpty(mUrl)) {
				CookieUtil.setCookie(mUrl, WebActivity.this);
			}
		}
	};

	/**
	 * Refreshes cookies and the account openid, then lets the page react through its didLogin hook
	 * without reloading.
	 */
	private BroadcastReceiver loginReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (mWeb != null && !TextUtils.isEmpty(mUrl)) {
				CookieUtil.setCookie(mUrl, WebActivity.this);
			}
			ValnorixApplication.getInstance().getAccountOpenid();

			if (mWeb != null) {
				mWeb.loadUrl("javascript:if (window.MLS) { if (window.MLS.didLogin) window.MLS.didLogin(); }");
			}
		}
	};

	private BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String caller = intent.getStringExtra("caller");
			String response = intent.getStringExtra("response");
			// Delivers only uploads whose caller matches the runtime class's simple name, so a
			// subclass instance would need its own name as the caller.
			if (WebActivity.this.getClass().getSimpleName().equals(caller)) {
				if (mWeb != null) {
					mWeb.loadUrl("javascript:if (window.MLS) { if (window.MLS.onUploadComplete) window.MLS.onUploadComplete("
							+ toJsStringLiteral(response) + "); }");
				}
			}
		};
	};

	// shaking the device vibrates and opens the page's shake dialog
	private SensorEventListener eventListener = new SensorEventListener() {
		public void onAccuracyChanged(Sensor sensor, int accuracy) {

		}

		// Only the x and y axes are compared. With a threshold of 17, a reading of x=18 vibrates
		// and opens the page dialog only if the previous strong reading was at least 1000 ms
		// earlier. The first strong reading after start always fires, since lastUpdateTime begins
		// at 0.
		public void onSensorChanged(SensorEvent event) {
			float[] values = event.values;
			int sensonType = event.sensor.getType();
			float x = values[0];
			float y = values[1];

			if (sensonType == Sensor.TYPE_ACCELEROMETER) {
				long currentUpdateTime = System.currentTimeMillis();
				long timeInterval = currentUpdateTime - lastUpdateTime;
				if ((Math.abs(x) > medumValue) || (Math.abs(y) > medumValue)) {
					lastUpdateTime = currentUpdateTime;
					if (timeInterval >= TIME_INTERVAL) {
						vibrator.vibrate(VIBRATE_TIME);
						if (mWeb != null) {
							mWeb.loadUrl("javascript:if (window.MLS) { if (window.MLS.dialog) window.MLS.dialog(); }");
						}
					}
				}
			}
		}
	};
}
