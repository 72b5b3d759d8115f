/*
 * Runs a small HTTP server on the device that answers requests with app details and can open a
 * screen from a request. startHttp registers two GET routes. /appinfo returns JSON, or JSONP when
 * a callback parameter is given. /openapp launches the main activity with the given scheme as its
 * data, then answers like /appinfo. The server listens on port 10006 and moves to 10007 once if
 * binding fails. stopHttp stops and discards the server so the next startHttp builds a fresh one.
 */
package com.valnorix.hd.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;
import com.valnorix.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.valnorix.hd.activity.MainActivity;
import com.valnorix.hd.utils.Debug;

import java.net.BindException;

public class LocalHttpServer {

    private final Gson mGson = new Gson();
    
    /**
     * Non-null exactly while a server exists; startHttp does nothing while it is set.
     */
    private AsyncHttpServer mAsyncHttpServer;
    
    private final int mPort1 = 10006;
    private final int mPort2 = 10007;
    /**
     * The error callback changes this at most once, from mPort1 to mPort2.
     */
    private int mPort = mPort1;
    private final String TAG = "LocalHttp";
    
    /**
     * Created on the first /appinfo request and refilled on every request, so replies carry
     * current values while one object is reused.
     */
    private AppInfo mAppInfo;
    
    public void startHttp() {
        Debug.debug(TAG, "startHttpService");
        if(mAsyncHttpServer == null) {
            mAsyncHttpServer = new AsyncHttpServer();
            
            final HttpServerRequestCallback appInfo = new HttpServerRequestCallback() {
                
                @Override
                public void onRequest(AsyncHttpServerRequest request,
                        AsyncHttpServerResponse response) {
                    Debug.debug(TAG, "onRequest_appinfo");
                    
                    request.getHeaders().get("Referer");
                    response.setContentType("application/json;charset=utf-8");
                    // With ?callback=f the body becomes f({"os":"android",...}), so a page can
                    // load it as a script. Without a callback, plain JSON is sent. The content
                    // type stays JSON in both cases.
                    String callback = request.getQuery().getString("callback");
                    
                    if(mAppInfo == null) {
                        mAppInfo = new AppInfo();
                    }
                    
                    mAppInfo.os = "android";
                    mAppInfo.version = ValnorixApplication.VERSION_NAME;
                    mAppInfo.screenWidth = AppConstants.screenWidth;
                    mAppInfo.screenHeight = AppConstants.screenHeight;
                    mAppInfo.channelCode = ValnorixApplication.CLIENT_CODE;
                    // Read from preferences on every request, so the value follows logins and
                    // logouts without restarting the server.
                    mAppInfo.isLogin = ValnorixPrefences.isLogin(ValnorixApplication.getInstance());
                    
                    if (TextUtils.isEmpty(callback)) {
                        response.send(mGson.toJson(mAppInfo));
                    } else {
                        response.send(callback+"("+mGson.toJson(mAppInfo)+")");
                    }
                    // The response is ended and the request closed here. /openapp relies on this
                    // because it hands its reply to this callback.
                    response.end();
                    request.close();
                }
            };
            mAsyncHttpServer.get("/appinfo", appInfo);
            
            mAsyncHttpServer.get("/openapp", new HttpServerRequestCallback() {
                
                @Override
                public void onRequest(AsyncHttpServerRequest request,
                        AsyncHttpServerResponse response) {
                    Debug.debug(TAG, "onRequest_openapp");
                    
                    // An absent or empty scheme opens nothing; a reply is still sent below.
                    if(request.getQuery().containsKey("scheme")) {
                        final String scheme = request.getQuery().getString("scheme");
                        
                        if(!TextUtils.isEmpty(scheme)) {
                            // The activity is started from the application context, which needs
                            // FLAG_ACTIVITY_NEW_TASK. CLEAR_TOP with SINGLE_TOP brings an existing
                            // MainActivity forward with the new URI instead of stacking another
                            // copy.
                            Intent intent = new Intent(ValnorixApplication.getInstance(), MainActivity.class);
                            Uri uri = Uri.parse(scheme);
                            intent.setData(uri);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                            ValnorixApplication.getInstance().startActivity(intent);
                        }
                    }
                    
                    // answered with or without a scheme, as /appinfo answers
                    appInfo.onRequest(request, response);
                }
            });
            
            mAsyncHttpServer.setErrorCallback(new CompletedCallback() {
                
                @Override
                public void onCompleted(Exception e) {
                    Debug.debug(TAG, "onCompleted" + (e != null ? e.getMessage() : null));
                    
                    // fall back to the second port if the first one is taken (Android's message
                    // starts "bind failed", the JVM's BindException reads "Address already in use")
                    if(e != null && 
                            !TextUtils.isEmpty(e.getMessage()) && 
                            (e.getMessage().startsWith("bind failed") || e instanceof BindException) && 
                            mPort == mPort1) {
                        // The mPort == mPort1 check limits this to one retry. After the switch, a
                        // second bind failure is only logged, as are all other errors.
                        mPort = mPort2;
                        
                        mAsyncHttpServer.listen(mPort);
                    }
                }
            });
            
            // Reset before listening, so a server built after stopHttp starts again on the first
            // port with its fallback available.
            mPort = mPort1;
            mAsyncHttpServer.listen(mPort);
        }
    }
    
    public void stopHttp() {
        if(mAsyncHttpServer != null) {
            // Clearing the field lets the next startHttp build and register a new server.
            mAsyncHttpServer.stop();
            mAsyncHttpServer = null;
        }
    }
    
    
    /**
     * Serialized by Gson into the /appinfo body. The SerializedName values fix the JSON keys, for
     * example {"os":"android","isLogin":false,...}.
     */
    static class AppInfo{
        @SerializedName("os")
        public String os;
        @SerializedName("channelCode")
        public int channelCode;
        @SerializedName("isLogin")
        public boolean isLogin;
        @SerializedName("version")
        public String version;
        @SerializedName("screenWidth")
        public int screenWidth;
        @SerializedName("screenHeight")
        public int screenHeight;
    }
}
