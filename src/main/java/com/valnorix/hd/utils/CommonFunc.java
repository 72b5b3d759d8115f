/*
 * Turns links raised from web pages into in-app actions. paraseWebInternelProtocol drops repeats
 * within a second and accepts only valnorix scheme links. It splits the query into a map, parses
 * its json_params value as a JSON object, and takes the action from the authority's first label.
 * Weixin and http links go elsewhere. The static r passes a value from the caller or the link into
 * the opened page's arguments and is cleared after each call. Other helpers open an external URL,
 * build a signed and encrypted user token, and finish a payment page.
 */
package com.valnorix.hd.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.app.AppStateListener;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.app.statics.StatisticsRequestV1;
import com.valnorix.hd.home.fragment.WebFragment;
import com.valnorix.hd.qqapi.QQUtil;

import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

public class CommonFunc {

    /**
     * This is the elapsed time of the last accepted link; starting at -1 lets the first call pass.
     */
    private static long mLastTime = -1;
    /**
     * This value lives for one parse only: set by the overload or the link's "r", passed on as
     * "shop_R" or to the http handler, then cleared.
     */
    private static String r = null;
 
    /**
     * Set before the throttle check, so it also records links that are then dropped.
     */
    public static String mLastScheme;
    
    public static void openURL(Context context, String url)
    {   
        try {
            // Any failure, such as no app handling the URL, is swallowed, and the caller gets no
            // signal.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception ex) {
        }
    }

    public static void paraseWebInternelProtocol(String str, Activity activity, String rValue) { 
        // r is set before the call so the openurl branch can pass it on; an "r" inside the link's
        // json_params replaces it.
        r = rValue;
        paraseWebInternelProtocol(str, activity);
        // This clear matters when the inner call returns early at the throttle check, which skips
        // its own reset.
        r = null;
    }
    
    public static void paraseWebInternelProtocol(String str,
            Activity activity) {
        mLastScheme = str;
        Debug.trace("CommonFunc", "protocolStr : " + str);
        // ignore calls repeated within one second
        if (SystemClock.elapsedRealtime() - mLastTime < 1000) {
            Debug.trace("CommonFunc", "paraseWebInternelProtocol : return ");
            return;
        }
        // Timing runs from the last accepted call, not the last attempt: calls at 0, 600 and 1100
        // ms accept the first and third.
        mLastTime = SystemClock.elapsedRealtime();
        try {
            // The scheme check ignores case and also needs "://"; other strings are tried as
            // weixin or http below.
            if (str != null && str.toLowerCase().startsWith("valnorix")
                    && str.contains("://")) {
                // The traffic-source event is posted only when AppStateListener.FROM is "other".
                if (AppStateListener.FROM.equals("other")) {
                    StatisticsRequestV1.postEventStatistic("statistics/traffic_source",
                            new String[] {
                                "source"
                            },
                            new String[] {
                                str
                            });
                }
                URI uri = new URI(str);
                String authority = uri.getAuthority();
                String eq = "=";
                String and = "&";
                String query = str.substring(str.indexOf('?') + 1);
                String[] parameters = query.split(and);
                Map<String, String> paramsMap = new HashMap<String, String>();
                for (String parameter : parameters) {
                    String[] keyAndValue = parameter.split(eq);
                    // Only exact key=value pairs are kept: "a=b=c" and "flag" are dropped, values
                    // are URL-decoded and keys are not, and a repeated key keeps its last value.
                    if (keyAndValue.length == 2) {
                        String key = keyAndValue[0];
                        String value = URLDecoder
                                .decode(keyAndValue[1], "UTF-8");
                        paramsMap.put(key, value);
                    }
                }
                JSONObject jsonParmObject = null;
                String json_params = paramsMap.get("json_params");
                if (json_params != null) {
                    // json_params must be a JSON object; anything else ends in the catch below,
                    // which only logs.
                    jsonParmObject = (JSONObject) JSONValue
                            .parse(json_params);
                }
                String paramString = jsonParmObject == null ? null
                        : JSonUtils.getString(jsonParmObject, "r");
                // A non-empty "r" in the link overrides the caller's value.
                if (!TextUtils.isEmpty(paramString)) {
                    r = paramString;
                    Debug.trace("CommonFunc", "CommonFunc.r : " + r);
                }
                String value = null;

                if (authority != null) {
                    value = authority.substring(0, authority.indexOf("."));
                }

                if (value != null) {
                    if (value.toLowerCase().equals("im_chat") || false) {
                        if (jsonParmObject != null) {
                            String toid = JSonUtils.getString(jsonParmObject, "toid");
                          String utype = JSonUtils.getString(jsonParmObject, "utype");
                            if (!TextUtils.isEmpty(toid)) {
                                if (!"0".equals(toid))
                                {
                                }
                            }
                        }
                    } else if (value.toLowerCase().equals("group") || false) {
                    } else if (value.toLowerCase().equals("person") || false) {
                    } else if (value.toLowerCase().equals("twitter_list") || false) {
                    } else if (value.toLowerCase().equals("user_list") || false) {
                    } else if (value.toLowerCase().equals("followed_shop_list") || false) {
                    } else if (value.toLowerCase().equals("twitter_single") || false) {
                    } else if (value.toLowerCase().equals("editor") || false) {
                    } else if (value.toLowerCase().equals("private_message") || false){ 
                    } else if (value.toLowerCase().equals("openurl") || false) {
                        if (jsonParmObject != null) {
                            String openurl = JSonUtils.getString(jsonParmObject, "url");
                            String openinapp = JSonUtils.getString(jsonParmObject, "inApp");
                            String title = JSonUtils.getString(jsonParmObject, "title");
                            String barcolor = JSonUtils.getString(jsonParmObject, "bar_color");
                            String hideCartButton = JSonUtils.getString(jsonParmObject, "hide_cart_button");
                            String isHideTianTian = JSonUtils.getString(jsonParmObject,
                                    "hide_title_other");
                            String shopId = JSonUtils.getString(jsonParmObject, "shop_id");
                            String tiantian = JSonUtils.getString(jsonParmObject,
                                    "title_other_text");

                            // An openurl link without a url does nothing.
                            if ((openurl != null)
                                    && (openurl.length() > 0)) {
                                // inApp "0" opens the system browser; any other value, or none at
                                // all, opens a WebFragment.
                                if ("0".equals(openinapp)) {
                                    openURL(activity, openurl);
                                } else {
                                    Bundle args = new Bundle();

                                    args.putString("bar_color", barcolor);
                                    args.putString("hide_cart_button", hideCartButton);
                                    args.putString("uri", openurl);
                                    args.putString("hide_title_other", isHideTianTian);
                                    args.putString("shop_id", shopId);
                                    args.putString("shop_R", r);

                                    // The title is passed only when non-empty.
                                    if (!TextUtils.isEmpty(title))
                                        args.putString("webtitle",title);

                                    WebFragment webFragment = new WebFragment();
                                    webFragment.setArguments(args);
                                   // Only MainActivity can host the page; from any other activity
                                   // nothing opens.
                                   if (activity instanceof MainActivity) {
                                       MainActivity mActivity = (MainActivity) activity;
                                    mActivity.showSecondFragment(webFragment);
                                   }
                                }
                            }
                        }
                    } else if (value.toLowerCase().equals("invite_weibo_friends") || false) {
                    } else if (value.toLowerCase().equals("login") || false) {
                    } else if (value.toLowerCase().equals("register") || false) {
                    } else if (value.toLowerCase().equals("volume") || false) {
                    } else if (value.toLowerCase().equals("navigation_poster") || false) {
                    } else if (value.toLowerCase().equals("close") || false) {
                        // in the main screen the link's page is a panel: close that one
                        if (activity instanceof MainActivity) {
                            ((MainActivity) activity).hideSecondFragment(null, true);
                        } else if (activity instanceof Activity) {
                            // Outside the main screen, the whole activity is closed instead.
                            activity.finish();
                        }
                    } else if (value.toLowerCase().equals("share") || false) {
                        if (jsonParmObject != null) {
                            // The type is lowercased, so "QQ" and "qq" match the same branch.
                            String type = JSonUtils.getString(jsonParmObject, "type").toLowerCase();
                            if (!TextUtils.isEmpty(type)) {
                                if (type.equals("weixin_timeline") || false) {
                                } else if (type.equals("weixin_favorite") || false) {
                                } else if (type.equals("weixin") || false){ 
                                } else if (type.equals("qzone")) {
                                    // The QQ and Qzone shares receive the whole JSON object, not
                                    // just selected fields.
                                    QQUtil.ShareToQzone(activity, jsonParmObject);
                                } else if (type.equals("qq")) {
                                    QQUtil.ShareToQQ(activity, jsonParmObject);
                                }
                            }
                        }
                    } else if (value.toLowerCase().equals("club_board") || false) {
                        if (jsonParmObject != null) {
                           String boardid = JSonUtils.getString(jsonParmObject, "board_id");

                            if (!TextUtils.isEmpty(boardid)) {
                            }
                        }
                    } else if (value.toLowerCase().equals("club_article") || false) {
                    } else if (value.toLowerCase().equals("order_detail") || false) {
                        if (jsonParmObject != null) {
                            if (ValnorixPrefences.isLogin(activity)) {
                            }
                        }
                    } else if (value.toLowerCase().equals("order_list_with_coupon") || false){ 
                    } else if (value.toLowerCase().equals("shop") || false) {
                    } else if (value.toLowerCase().equals("coupons") || false) {
                    } else if (value.toLowerCase().equals("notification") || false) {
                    } else if (value.toLowerCase().equals("pick_address") || false) {
                    } else if (value.toLowerCase().equals("upload") || false) {
                    } else if (value.toLowerCase().equals("qq")) {
                        String qqStr = JSonUtils.getString(jsonParmObject,
                                "qq");
                        String msgStr = JSonUtils.getString(jsonParmObject,
                                "msg");
                        // The qq value must be non-empty and numeric, and a missing msg is sent as
                        // an empty string.
                        if (!TextUtils.isEmpty(qqStr)
                                && StringUtils.isNumeric(qqStr)) {
                            if (msgStr == null) {
                                msgStr = ""; 
                            }
                            QQUtil.sendMsg(activity, qqStr, msgStr);
                        }
                    } else if (value.toLowerCase().equals("set_title")) {
                        String titleString = JSonUtils.getString(jsonParmObject,
                                "title");
                    } else if (value.toLowerCase().equals("open_img")) {
                        String url = JSonUtils.getString(jsonParmObject,
                                    "url");
                    } else if (value.toLowerCase().equals("password_set") || false) {
                    } else if (value.toLowerCase().equals("clock_home") || false) {
                    } else if (value.toLowerCase().equals("clock_select_god") || false) {
                    } else if (value.toLowerCase().equals("clock_settings") || false) {
                    } else if (value.toLowerCase().equals("onekeyregister") || false) {
                    } else if (value.toLowerCase().equals("changetab") || false) {
                    } else if (value.toLowerCase().equals("signin_encry") || false) {
                    } else if (value.toLowerCase().equals("dress_tag")) {
                    } else if (value.toLowerCase().equals("dress_daren_tag")) {
                    } else if (value.toLowerCase().equals("navigation_tree") || false) {
                    } else if (value.toLowerCase().equals("subject_list") || false) {
                    } else if (value.toLowerCase()
                            .equals("dress")) {
                    }
                }
            } else {
                if (str != null
                        && str.toLowerCase().startsWith("weixin")) {
                    if(str.equalsIgnoreCase("weixin://qr/exampleQrCode0000")){
                    }
                } else if (str != null
                        && str.toLowerCase().startsWith("http")) {
                    // http links carry the current r into paraseHttpProtocol.
                    paraseHttpProtocol(str, activity, r); 
                }
            }
        } catch (Exception e) {
            // Any exception, from URI parsing to a bad cast, is logged, the link is dropped, and r
            // is still cleared below.
            Debug.error("CommonFunc", "CommonFunc exception : " + e.getMessage());
        }
        // Every call that passes the throttle leaves r null, so a value never leaks into the next
        // link.
        r = null;
    }

	private static void paraseHttpProtocol(String str, Context context, String rValue) {
	}
	
	public static String getEncryptionData(Context activity ,String timec ){
		String userid = ValnorixPrefences.getUserID(activity);

		String keyString = "YOUR_SIGN_KEY";
		
		// The signature covers this exact string, so field order and separators matter; userId=42
		// and time=1700 become "userId=42&time=1700&sig=" plus the digest before encryption.
		String gDataPre = "userId=" + userid + "&time=" + timec;
		
		// signed with MD5 and then DES/Base64 encrypted
		String sig = MD5.toMd5(gDataPre + "&" + keyString);
		String gData = gDataPre + "&sig=" + sig;
		return DesBase64Tool.desEncrypt(gData);
	}
	
	
	/**
	 * A doota:// link from a pay page hands the payment back to the app: the order lists are
	 * refreshed and the pay page closes.
	 */
	public static void parseDootaPayWebUrl(String oid, final Context context)
    { 
		// The order lists are told to refresh before the page closes; the context must be an
		// Activity, because it is cast for finish.
		context.sendBroadcast(new Intent("com.valnorix.app.action.refresh.orderlist"));
		((Activity) context).finish();
    }
}
