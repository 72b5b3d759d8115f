/*
 * Keeps one WebSocket connection to the push server and fans its events out to registered
 * listeners. connect builds the endpoint from stored preferences and opens the socket
 * asynchronously. Socket callbacks pass text frames and status codes to mHandler, which parses the
 * JSON into PushEvent and calls the static fan-out listener, and that listener calls every
 * registered one. The socket, connecting flag, token and listener list are static and shared by
 * all callers. disconnect closes the socket either unconditionally or only once the last listener
 * is gone.
 */
package com.valnorix.hd.app.im;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.WebSocket;
import com.valnorix.gson.Gson;
import com.google.gson.JsonParser;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.ValnorixPrefences;
import com.valnorix.hd.utils.Debug;

import java.util.ArrayList;

public class PushClient {
	private static final String TAG = "PushClient";
	private static final int MSG_NEWMSG = 100;
	private static final int MSG_CONNECTSTATUS = 101;
	private static final int MSG_USERSTATUS = 102;
	private static PushClient mSocketClient;
	private static WebSocket mWebSocket;
	private static Gson mGson = new Gson();
	private static JsonParser mJsonParser = new JsonParser();
	private static String mFromId;
	private static String mToken;

	/**
	 * 接收注册的监听
	 */
	private static ArrayList<OnReceivePushListener> mOnReceiveMsgListeners = new ArrayList<OnReceivePushListener>();
	public interface OnReceivePushListener {
		public void onReceivePushMsg(PushEvent.PushData data);
		/**
		 * 是否连接成功
		 * @param state true成功，false；失败
		 */
		public void onConnectPush(boolean state);
		/**
		 * 当前的连接状态
		 * @param state  1:正在连接  3：网络错误 4：已断开 
		 */
		public void onConnectStateChange(int state);
	}
	
	/**
	 * Single target for mHandler; it forwards each event to every registered listener in the order
	 * they were added.
	 */
	private static OnReceivePushListener mOnReceiveMsgListener = new OnReceivePushListener() {
		
		@Override
		public void onReceivePushMsg(PushEvent.PushData data) {
			for (OnReceivePushListener onReceivePushListener : mOnReceiveMsgListeners) {
				onReceivePushListener.onReceivePushMsg(data);
			}
		}
		
		@Override
		public void onConnectPush(boolean state) {
			for (OnReceivePushListener onReceivePushListener : mOnReceiveMsgListeners) {
				onReceivePushListener.onConnectPush(state);
			}
		}

		@Override
		public void onConnectStateChange(int state) {
			for (OnReceivePushListener onReceivePushListener : mOnReceiveMsgListeners) {
				onReceivePushListener.onConnectStateChange(state);
			}
		}
	};

	/**
	 * Null and duplicate listeners are ignored; the list is static, so registrations outlive any
	 * one caller.
	 */
	public void addReceiveMsgListener(
			OnReceivePushListener onReceiveMsgListener) {
		if (onReceiveMsgListener != null
				&& !mOnReceiveMsgListeners.contains(onReceiveMsgListener)) {
			mOnReceiveMsgListeners.add(onReceiveMsgListener);
		}
	}

	/**
	 * Removing the last listener does not close the socket by itself; disconnect(false) is what
	 * checks for an empty list.
	 */
	public void removeReceiveMsgListener(
			OnReceivePushListener onReceiveMsgListener) {
		if (onReceiveMsgListener != null
				&& mOnReceiveMsgListeners.contains(onReceiveMsgListener)) {
			mOnReceiveMsgListeners.remove(onReceiveMsgListener);
		}
	}

	/**
	 * Runs on the looper of the thread that created the instance, so listeners are called there.
	 * MSG_CONNECTSTATUS forwards arg1 as the state. MSG_NEWMSG parses the text and routes by event
	 * name: pushPush delivers the inner data only when data.code is 0, while connectFailPush and
	 * connectPush report the connect result. Unparsable text and other event names are dropped.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (mOnReceiveMsgListener != null) {
				if (msg.what == MSG_CONNECTSTATUS) {
					mOnReceiveMsgListener.onConnectStateChange(msg.arg1);
				} else if (msg.what == MSG_NEWMSG) {
					String response = msg.obj.toString();
					// A null result is treated as text that could not be parsed and is ignored.
					PushEvent pushEvent = mGson.fromJsonWithNoException(response,
							PushEvent.class);
					if (pushEvent == null) {
						return;
					}
					if ("pushPush".equals(pushEvent.event)) {
						//push msg
						if (mOnReceiveMsgListener != null && pushEvent != null
								&& pushEvent.data != null
								&& pushEvent.data.code == 0) {
							mOnReceiveMsgListener
									.onReceivePushMsg(pushEvent.data.data);
						}
					} else if ("connectFailPush"
							.equals(pushEvent.event)) {
						//connect fail
						if (mOnReceiveMsgListener != null) {
							mOnReceiveMsgListener.onConnectPush(false);
						}
					} else if ("connectPush"
							.equals(pushEvent.event)) {
						//connect success
						if (mOnReceiveMsgListener != null) {
							mOnReceiveMsgListener.onConnectPush(true);
						}
					}
				}
			}
		}
	};
	
	private PushClient() {
	}
	/**
	 * Creates the single instance on the first call; connect relies on mSocketClient having been
	 * set here.
	 */
	public static PushClient getInstance() {
		Debug.debug(TAG, "getInstance");
		if(mSocketClient==null){
			mSocketClient = new PushClient();
		}
		return mSocketClient;
	}
	
	public void connect(){
		Debug.debug(TAG, "connect");
		if(mWebSocket!=null && mWebSocket.isOpen()){
			Debug.debug(TAG,"getInstance:connect has create,return");
		}
		// Starts a first, non-reconnect attempt with the stored user id and token and no target
		// id.
		String fromId = ValnorixPrefences.getUserID(ValnorixApplication.getInstance());
		String toId = "";
		String accesstoken = ValnorixPrefences.getAccesstoken(ValnorixApplication.getInstance());
		mSocketClient.connect(fromId,toId,accesstoken,false);
	}

	private static boolean mReconnect = false;
	private static boolean mConnecting = false;
	/**
	 * reconnected only decides whether status 1 is posted; it is kept in a static flag.
	 */
	public void connect(String fromId, String toId, String accesstoken,boolean reconnected) {
		mReconnect = reconnected;
		if(mWebSocket!=null && mWebSocket.isOpen()){
			Debug.debug(TAG," has create,return");
		}else{
			// Status 1 is posted only for a first connect, and it is posted before the mConnecting
			// check, so it also appears while another attempt is already running.
			Message sendMessage = Message.obtain(mHandler, MSG_CONNECTSTATUS);
			sendMessage.arg1 = 1;
			if(!mReconnect){
				mHandler.sendMessage(sendMessage);
			}
			//当前进行连接的请求，这样会造成重连导致请求进行两次连接
			if(mConnecting){
				Debug.debug(TAG,"connecting.....");
				return;
			}
			// Cleared again in the connect callback, the close callback and disconnect, so at most
			// one attempt is open at a time.
			mConnecting = true;
			mFromId = fromId;
			mToken = accesstoken;
			Debug.debug(TAG, "start");
			AsyncHttpClient asyncHttpClient = AsyncHttpClient.getDefaultInstance();
			// The token and a source tag go in the query string; the lab flag replaces this
			// default, and a stored imurl, checked last, replaces both.
			String host = "http://pushapi.mallapp.example:3080/?app_access_token="+mToken+"&source=mob";
			if (Debug.NEWLAB) {
				host = "http://pushlab.mallapp.example/?app_access_token="+mToken+"&source=mob";
			}
			// the push server's address from the environment setting, as HttpApiImpl reads "moburl"
			String imurl = ValnorixPrefences.getValue(ValnorixApplication.getInstance(), "imurl");
			if (!TextUtils.isEmpty(imurl)) {
				host = imurl+"?app_access_token="+mToken+"&source=mob";
			}
			Debug.debug(TAG, host);
			// Appended only when non-empty, so the no-argument connect never adds a target id.
			if(!TextUtils.isEmpty(toId)){
				host+="&toid="+toId;
			}
			AsyncHttpGet asyncHttpGet = new AsyncHttpGet(host);
			Debug.debug(TAG,"timeout:"+asyncHttpGet.getTimeout());
			asyncHttpGet.setHeader("User-Agent", ValnorixApplication.getUserAgent());
			// Two callbacks watch the same attempt: this one clears mConnecting and, on success,
			// installs the socket handlers, while the future callback below posts status 3 on
			// failure.
			asyncHttpClient.websocket(asyncHttpGet, "websocket", new AsyncHttpClient.WebSocketConnectCallback(){

				@Override
				public void onCompleted(Exception ex, WebSocket webSocket) {
					mConnecting = false;
					Debug.debug(TAG, "onCompleted"+ex);
					if (ex != null) {
						ex.printStackTrace();
						return;
					}
					// Stored statically so send and disconnect reach the latest socket even
					// through a new caller.
					mWebSocket = webSocket;
					webSocket.setStringCallback(new WebSocket.StringCallback() {
						public void onStringAvailable(String s) {
							Debug.debug(TAG, "setStringCallback:"+s);
							System.out.println("I got a string: " + s);
							handleMsg(s);
						}
					});
					// Binary frames are only logged; only text frames reach handleMsg.
					webSocket.setDataCallback(new DataCallback() {
						@Override
						public void onDataAvailable(DataEmitter arg0, ByteBufferList arg1) {
							Debug.debug(TAG, "onDataAvailable:"+arg1.toString());
						}
					});
					webSocket.setClosedCallback(new CompletedCallback() {
						@Override
						public void onCompleted(Exception arg0) {
							mConnecting = false;
							Debug.debug(TAG, "setClosedCallback:"+arg0);

							Message sendMessage = Message.obtain(mHandler, MSG_USERSTATUS);
							sendMessage.arg1 = 0;
							mHandler.sendMessage(sendMessage);					

							// Status 4 tells listeners the socket closed; mConnecting was cleared
							// above so a later connect can start a new attempt.
							Message sendMessage_state = Message.obtain(mHandler, MSG_CONNECTSTATUS);
							sendMessage_state.arg1 = 4;
							mHandler.sendMessage(sendMessage_state);
						}
					});
					webSocket.setEndCallback(new CompletedCallback() {
						@Override
						public void onCompleted(Exception arg0) {
							Debug.debug(TAG, "setEndCallback:"+arg0);
						}
					});
				}
			}).setCallback(new FutureCallback<WebSocket>(){

				@Override
				public void onCompleted(Exception e, WebSocket result) {
					Debug.debug(TAG, "onCompleted_Exception:"+e);
					if(e!=null){
						Message sendMessage = Message.obtain(mHandler, MSG_CONNECTSTATUS);
						sendMessage.arg1 = 3;
						mHandler.sendMessage(sendMessage);
					}
				}
			});
		}
	}

	/**
	 * With isForce any socket is closed; otherwise it is closed only when no listener remains. In
	 * both cases a disconnect event is sent before closing and mConnecting is cleared. mWebSocket
	 * keeps the closed socket, which then fails the isOpen check on the next connect.
	 */
	public void disconnect(boolean isForce) {
		if(isForce){
			if(mWebSocket!=null){
				Debug.debug(TAG, "close_force");
				String message = "{\"event\":\"disconnect\",\"data\":{}}";
				mWebSocket.send(message);
				Debug.debug(TAG, message);
				mWebSocket.close();
				mConnecting = false;
			}
		}else if (mOnReceiveMsgListeners.isEmpty() && mWebSocket != null) {
			Debug.debug(TAG, "close_isEmpty");
			// close the connect if no listener to receive message
			String message = "{\"event\":\"disconnect\",\"data\":{}}";
			Debug.debug(TAG, message);
			mWebSocket.send(message);
			mWebSocket.close();
			mConnecting = false;
		}
	}
	
	/**
	 * When no socket has been created yet the text is dropped without error; the log line runs
	 * either way.
	 */
	public void send(String string){
		if (mWebSocket != null) {
			mWebSocket.send(string);
		}
		Debug.debug(TAG, "send:"+string);
	}
	
	/**
	 * Hands the raw text to mHandler so parsing and listener calls run on the handler's thread,
	 * not the socket's callback thread.
	 */
	private void handleMsg(String msg) {
		Message sendMessage = Message.obtain(mHandler, MSG_NEWMSG);
		sendMessage.obj = msg;
		mHandler.sendMessage(sendMessage);
	}

}
