/*
 * Brings app-wide state in line with a new session when login or logout broadcasts arrive. On
 * login it refreshes club permission, coupons, the account openid and the cart count, then
 * broadcasts the action that CoreService uses for its push config poll. On logout it uploads
 * device details, refreshes coupons, clears the coupon flag, the openid and the cart count, and
 * drops the push connection. A null intent or any other action is ignored.
 */
package com.valnorix.hd.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.valnorix.hd.app.im.PushClient;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class LoginStateReceiver extends BroadcastReceiver {
    private static String TAG = "LoginStateReceiver";


    @Override
    public void onReceive(Context context, Intent intent) {
       
        if (null != intent) {
            if("com.valnorix.app.action.user_login".equals(intent.getAction())) {
                
                ValnorixApplication.refreshClubPermission(true);
                
                ValnorixApplication.checkCouponHasNew();

                ValnorixApplication.getCoupon(false);

                ValnorixApplication.getInstance().getAccountOpenid();
                refreshShoppingCart(context);
                
                // Sends the action string CoreService passes to PushUtil.setPushTime, so whatever
                // handles that poll runs right after login.
                Intent intent2 = new Intent("com.valnorix.alarm.GET_IM_PUSH_ACTION");
                context.sendBroadcast(intent2);
                
            } else if("com.valnorix.app.action.user_logout".equals(intent.getAction())) {
                uploadDeviceInfo();
                
                ValnorixApplication.getCoupon(false);
                
                AppConstants.coupon_has_new = false;
                
                ValnorixPrefences.setHasSetPwd(context, true);
                
                ValnorixApplication.getInstance().midian_openid = "";
                cleanShoppingCart(context);
                PushClient.getInstance().disconnect(true);
            }
        }
    }
    
    /**
     * Unlike cleanShoppingCart, the count is fetched again through getShoppingCartNum rather than
     * set here.
     */
    private void refreshShoppingCart(Context context) {
    	context.sendBroadcast(new Intent("com.valnorix.app.action.refresh.shoppingcart"));
    	ValnorixApplication.getShoppingCartNum();
    }
    
    /**
     * The count is zeroed between the two broadcasts, so listeners of the count update read 0.
     */
    private void cleanShoppingCart(Context context){
    	context.sendBroadcast(new Intent("com.valnorix.app.action.refresh.shoppingcart"));
        AppConstants.shopping_item_count = 0;
        context.sendBroadcast(new Intent("com.valnorix.app.action.update_shopping_cart_count"));
    }
    
    private void uploadDeviceInfo() {
        Debug.info(TAG, "uploadDeviceInfo");
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Joins the kernel version property with the incremental build id, so "3.10.0" and
        // "ABC123" give "3.10.0(ABC123)". String.valueOf turns a missing property into "null"
        // instead of throwing. Below, model likewise becomes MODEL followed by " (PRODUCT)".
        params.add(new BasicNameValuePair("os_version", new StringBuilder(String.valueOf(System.getProperty("os.version"))).append(
                "(").append(Build.VERSION.INCREMENTAL).append(")").toString()));
        params.add(new BasicNameValuePair("api_level", Build.VERSION.SDK));
        params.add(new BasicNameValuePair("device", Build.DEVICE));
        params.add(new BasicNameValuePair("model", new StringBuilder(String.valueOf(Build.MODEL)).append(" (").append(Build.PRODUCT).append(")").toString()));
        params.add(new BasicNameValuePair("system_version", Build.VERSION.RELEASE));
        params.add(new BasicNameValuePair("version", ValnorixApplication.VERSION_NAME));

        // No listener is passed, so nothing here sees the result or reacts to a failure.
        Request.doAsyncRequest(params, "account/upload_device_info", "POST", null);
    }
}
