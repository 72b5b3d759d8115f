/*
 * Keeps a background service running that holds a partial wake lock, runs the local HTTP server
 * and manages the instant-message push connection according to login state. Every start acquires
 * the wake lock and starts the server. When logged in, it registers itself as the push listener
 * and asks the server whether a push connection may open. When logged out, it cancels the push
 * poll and drops the connection. Both config callbacks schedule the next poll, so polling repeats
 * while logged in. onDestroy reverses the start: it stops the server, removes the listener, drops
 * the connection and releases the wake lock.
 */
package com.valnorix.hd.app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.TextUtils;

import com.valnorix.gson.Gson;
import com.valnorix.hd.app.im.PushClient;
import com.valnorix.hd.app.im.PushEvent;
import com.valnorix.hd.net.Request;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.MsgUtil;
import com.valnorix.hd.utils.PushUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class CoreService extends Service implements PushClient.OnReceivePushListener{

    private final static String TAG = "CoreService";
    
    /**
     * Null until the first start. acquireWakeLock creates and acquires it only when null.
     * releaseWakeLock releases it and resets it to null, so a later start acquires a fresh one.
     */
    private PowerManager.WakeLock mWakeLock;
    
    /**
     * Created with the service. startHttp builds a server only when none exists, so repeated
     * onStart calls don't open a second listener.
     */
    private LocalHttpServer mLocalHttp = new LocalHttpServer();

    /*********************************for push***********************************/
    private PushClient mPushClient = PushClient.getInstance();
    
    private Gson mGson = new Gson();
    
    /**
     * Guards against overlapping config requests. It is set before the request goes out and
     * cleared in both callbacks, so a start while one request is in flight sends nothing.
     */
    private boolean mIMPush = false;
    /*********************************end***********************************/
    
    @Override
    public IBinder onBind(Intent arg0) {
        // Returning null means the service cannot be bound; it is driven only through start
        // intents.
        return null;
    }
    
    @Override
    public void onCreate() {
        super.onCreate();
        
        Debug.trace(TAG, "CoreService onCreate...");
    }
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        
        Debug.debug(TAG, "onStart");
        // The lock is held from the first start until onDestroy, which keeps the CPU running for
        // the server and the push connection even with the screen off.
        acquireWakeLock();
        
        mLocalHttp.startHttp();
        // Login state is read on every start, so a start after logout tears push down instead of
        // connecting.
        if(ValnorixPrefences.isLogin(this)){
            
            /**************for im push******************/
            mPushClient.addReceiveMsgListener(this);
            getIMPushConfig();
            /**************end******************/
            
        }else{
            // Uses the same action string that the config callbacks pass to PushUtil.setPushTime.
            PushUtil.cancelPush(this, "com.valnorix.alarm.GET_IM_PUSH_ACTION");
            
            Debug.debug(TAG, "onStart:no login,close push");
            
            /**************for im push******************/
            mPushClient.disconnect(true);
            /**************end******************/
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        Debug.debug(TAG, "onDestroy");
        
        mLocalHttp.stopHttp();
        
        /**************for im push******************/
        mPushClient.removeReceiveMsgListener(this);
        // Runs in the reverse order of onStart: the listener is removed, then the connection
        // dropped, then the wake lock released.
        mPushClient.disconnect(true);
        /**************for im push******************/
        
        releaseWakeLock();
    }
    
    private void acquireWakeLock() {
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            // PARTIAL_WAKE_LOCK keeps only the CPU running. ON_AFTER_RELEASE asks for the screen
            // to stay on briefly after release. The class name becomes the lock's tag.
            mWakeLock = pm.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE), 
                    getClass().getCanonicalName());
            
            if(mWakeLock != null) {
                Debug.debug(TAG, "call acquireWakeLock");
                mWakeLock.acquire();
            }
        }
    }
    
    private void releaseWakeLock() {
        // The isHeld check makes a second call, or a call before any acquire, do nothing.
        if (mWakeLock != null && mWakeLock.isHeld()) {
            Debug.debug(TAG, "call releaseWakeLock");
            mWakeLock.release();
            mWakeLock = null;
        }
    }
    
    /**************for im push******************/
    private void getIMPushConfig(){
        if(!mIMPush){
            mIMPush = true;
            
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            // Sends no parameters; the answer alone decides whether to connect and whether to show
            // a pending notification.
            Request.doAsyncRequestWithHandlder(params, "im/open_pushctl", "POST", new Request.RequestListener() {
                
                @Override
                public void onException(Request.RequestException exception) {
                    // On failure the flag is still cleared and the next poll still scheduled, so a
                    // network error only delays the next attempt.
                    mIMPush = false;
                    PushUtil.setPushTime(CoreService.this, 1, "com.valnorix.alarm.GET_IM_PUSH_ACTION");
                    
                }
                @Override
                public void onComplete(String response) {
                    mIMPush = false;
                    PushUtil.setPushTime(CoreService.this, 1, "com.valnorix.alarm.GET_IM_PUSH_ACTION");
                    
                    if(!TextUtils.isEmpty(response)){
                        // A null result or a missing data block leaves nothing to do; the next
                        // poll is already scheduled either way.
                        PushEvent pushEvent = mGson.fromJsonWithNoException(response, PushEvent.class);
                        if(pushEvent != null && pushEvent.data != null){
                            
                            // Only a can_connect of exactly 1 opens the connection. Any other
                            // value leaves the current connection as it is; it does not
                            // disconnect.
                            if(pushEvent.data.can_connect == 1){
                                mPushClient.connect();
                            }
                            
                            // A message carried in the config answer is shown even when no
                            // connection is opened.
                            if(pushEvent.data.pushdata != null){
                                MsgUtil.buildNotification(CoreService.this, pushEvent.data.pushdata);
                            }
                        }
                    }
                    
                }
            });
        }
    }
    /**************end******************/
    
    /*************for im push************************/
    @Override
    public void onReceivePushMsg(PushEvent.PushData pushData) {
        // Each message pushed over the connection is shown and then acknowledged with its pid as a
        // bare number; pid 42 sends {"event":"recived","data":{"pid":42}}.
        MsgUtil.buildNotification(this, pushData);
        PushClient.getInstance().send("{\"event\":\"recived\",\"data\":{\"pid\":" + pushData.pid + "}}");
    }

    @Override
    public void onConnectPush(boolean connect) {
        // A lost or refused connection becomes a full disconnect. Reconnecting waits for the next
        // config answer with can_connect equal to 1.
        if(!connect){
            PushClient.getInstance().disconnect(true);
        }
    }

    /**
     * State changes are ignored; only connect and disconnect outcomes are acted on.
     */
    @Override
    public void onConnectStateChange(int state) {
        
    }
    /*************end************************/

}
