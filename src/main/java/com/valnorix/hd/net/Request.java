/*
 * Sends the app's HTTP text requests, multipart image uploads and file downloads, and reports each
 * result to a listener. The listener is called on the caller's thread, on a new worker thread, or
 * through a shared Handler, depending on the entry point. Each request takes an id from a static
 * counter, and its HttpRequestBase sits in a static table under that id while it runs, so
 * abortRequest can find and abort it. Text requests all pass through the private doRequest, which
 * turns a response into a string or a RequestException. Uploads and downloads build their own
 * requests but share the table and the Handler. BaseAPI's block flag and response interceptor can
 * cut a request short before or after it reaches the network.
 */
package com.valnorix.hd.net;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import com.valnorix.hd.R;
import com.valnorix.hd.app.ValnorixApplication;
import com.valnorix.hd.app.alert.CustomToast;
import com.valnorix.hd.app.utils.BaseAPI;
import com.valnorix.hd.app.utils.LocalApiUtil;
import com.valnorix.hd.utils.Debug;
import com.valnorix.hd.utils.SDCardUtils;
import com.valnorix.hd.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Request {
    public static final String GET = "GET";
    public static final String POST = "POST";
    /**
     * These are the Message.what codes CallBackHandler checks; it treats any what other than
     * COMPLETE as an error.
     */
    private static final int COMPLETE = 100;
    private static final int ERROR = 101;
    /**
     * Built on the first isNetworkAvailable call and reused afterwards, so its context, text and
     * duration are fixed from then on.
     */
    private static CustomToast mToast;
    /**
     * Holds the requests in flight, by id; Hashtable synchronizes each call, so worker threads and
     * abortRequest can use it at once. An id's presence also means "not aborted": the upload and
     * download catch blocks report a failure only while the id is still here.
     */
    private static Hashtable<Long, HttpRequestBase> mRequestQueue = new Hashtable<Long, HttpRequestBase>();

    private static long mRequestId = 0;

    /**
     * Ids run 1, 2, 3 and so on, and the counter is never reset, so an id is not reused while the
     * process lives.
     */
    private static long createRequestId() {
        mRequestId++;
        return mRequestId;
    }

    /**
     * The entry is removed before abort, so the worker's catch then finds the id gone; uploads and
     * downloads use that to stay silent about the failure the abort causes. An unknown or already
     * finished id does nothing.
     */
    public static void abortRequest(long requestId) {
        if (mRequestQueue.containsKey(requestId)) {
            HttpRequestBase request = mRequestQueue.remove(requestId);
            if (request != null) {
                request.abort();
            }
        }
    }

    /**
     * Carries either the body and HTTP status of a rejected response, or a wrapped cause such as
     * an IOException.
     */
    public static class RequestException extends Exception {

        private static final long serialVersionUID = 1L;

        public static final int INVALID_CODE = -1;

        /**
         * Set only by the String constructors, so an exception built from a Throwable returns null
         * from getResponse().
         */
        private String mResponse;

        /**
         * Stays -1 unless the (String, int) constructor is used; for example, every wrapped I/O
         * failure reports -1.
         */
        public int statusCode = INVALID_CODE;

        public RequestException() {
            super();
        }

        public RequestException(String detailMessage, int code) {
            super(detailMessage);
            mResponse = detailMessage;
            statusCode = code;
        }

        public RequestException(String detailMessage) {
            super(detailMessage);
            mResponse = detailMessage;
        }

        public RequestException(String detailMessage, Throwable throwable) {
            super(detailMessage, throwable);
        }

        public RequestException(Throwable throwable) {
            super(throwable);
        }

        public int getStatusCode() {
            return statusCode;
        }

        public String getResponse() {
            return mResponse;
        }

    }

    /**
     * Runs one text request on the calling thread and returns its UTF-8 body when the status is
     * 200 or the interceptor accepts the response; any other outcome throws RequestException. All
     * public text entry points funnel through here, and the id must already come from
     * createRequestId so abortRequest can reach the request.
     */
    private static String doRequest(long requestId, List<NameValuePair> httpParamList,
            String httpURL, String httpMethod) throws RequestException {

        String response = null;

        // When requests are blocked, returns "" without touching the network or the table; callers
        // that do not check the flag themselves, such as doAsyncRequest, then pass "" to
        // onComplete.
        if (BaseAPI.getInstance().isBlockRequest()) {
            return "";
        }

        // In debug builds, a non-empty canned response from LocalApiUtil for this URL replaces the
        // network call entirely, and the id is never put in the table.
        if (Debug.DEBUG) {
            response = LocalApiUtil.getLocalResponse(httpURL);
            if (!TextUtils.isEmpty(response)) {
                return response;
            }
        }

        HttpApi httpApi = new HttpApiImpl(); // httpApi 为本地变量，保证线程安全
        HttpResponse httpResponse = null;

        try {
            // httpParamList 表单
            if (httpParamList == null) {
                // A null list is replaced so the loop and the source check below can run; a list
                // passed in by the caller is modified in place when source is added.
                httpParamList = new ArrayList<NameValuePair>();
            }

            //im要source
            boolean hasSource = false;
            for (NameValuePair httpParam : httpParamList) {
                if (httpParam != null && "source".equals(httpParam.getName())) {
                    hasSource = true;
                }
            }
            // Example: URL "im/msg" with [uid=5] is sent with [uid=5, source=mob]; an "im" URL
            // that already has a source pair, or any URL not starting with "im", keeps its list
            // unchanged.
            if (httpURL.startsWith("im")&&!hasSource) {
            	httpParamList.add(new BasicNameValuePair("source","mob"));
            }
            // A method other than GET or POST sends nothing: httpResponse stays null, code stays
            // -1, and unless the interceptor accepts it the call throws RequestException(null,
            // -1).
            if (GET.equals(httpMethod)) {
                HttpGet requestGet = httpApi.createHttpGet(StringUtils.getAbsoluteUrl(httpURL), httpParamList);
                // Registered before executing so that abortRequest can reach the request while
                // execution blocks this thread.
                mRequestQueue.put(requestId, requestGet);
                httpResponse = httpApi.excuteHttpGet(requestGet);
            } else if (POST.equals(httpMethod)) {
                HttpPost requestPost = httpApi.createHttpPost(StringUtils.getAbsoluteUrl(httpURL), httpParamList);
                mRequestQueue.put(requestId, requestPost);
                httpResponse = httpApi.excuteHttpPost(requestPost);
            }

            // -1 means no status line was read; it passes unchanged to the interceptor and to the
            // exception.
            int code = -1;

            if (httpResponse != null) {

                if (httpResponse.getStatusLine() != null) {
                    code = httpResponse.getStatusLine().getStatusCode();
                }

                if (httpResponse.getEntity() != null) {

                    response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                }
            }
            
            // The interceptor sees every response first, including non-200 codes, and a true
            // return turns it into a success carrying whatever body was read, possibly null.
            if (BaseAPI.getInstance().interceptResponse(code, response)) {
                return response;
            }

            if (code == HttpStatus.SC_OK) {
                return response;
            }

            // A non-200 response carries both the body and the status, readable through
            // getResponse and getStatusCode.
            throw new RequestException(response, code);
        } catch (IOException e) {
            e.printStackTrace();
            // Wrapping the IOException leaves statusCode at -1 and getResponse() null; the cause
            // holds the details.
            throw new RequestException(e);
        } finally {
            // Runs on every exit from the try, including the interceptor return and thrown
            // exceptions, so a finished request is never left in the table.
            mRequestQueue.remove(requestId);
        }
    }

    /**
     * 同步发送请求操作, 异常通过 requestListener 回调
     * 
     * @param httpParamList
     *            请求参数
     * @param httpURL
     *            请求地址
     * 
     * @param requestListener
     *            更新UI的回调
     * 
     */
    public static void doRequest(List<NameValuePair> httpParamList, String httpURL,
            String httpMethod, RequestListener requestListener) {
        
        // Everything runs on the caller's thread, in the order onStart, then onComplete or
        // onException. When requests are blocked the method returns before onStart, so the
        // listener gets no call at all.
        try {
            
            if (BaseAPI.getInstance().isBlockRequest()) {
                return;
            }
            
            // The id is taken only after the block check, so blocked calls use no id.
            long requestId = createRequestId();
            
            if (requestListener != null) {
                requestListener.onStart(requestId);
            }
            
            String response = doRequest(requestId, httpParamList, httpURL, httpMethod);

            if (requestListener != null) {
                requestListener.onComplete(response);
            }
            
        } catch (RequestException e) {
            if (requestListener != null) {
                requestListener.onException(e);
            }
        }
        
    }
    
    /**
     * onStart is optional and, in every method that takes this listener, runs on the caller's
     * thread before any network work. That makes it the place to keep the id for abortRequest. The
     * thread that runs onComplete and onException depends on the entry point.
     */
    public static abstract class RequestListener {
        
        public void onStart(long requestId) {
            
        }
        
        /**
         * 完成
         * 
         * @param response
         */
        public abstract void onComplete(String response);

        /**
         * 发生异常
         * 
         * @param e
         */
        public abstract void onException(RequestException e);
        
    }
    
    /**
     * For downloads, the string passed to onDownComplete is the saved file's absolute path, not a
     * response body.
     */
    public static abstract class FileDownListener {
        
        public void onStart(long requestId) {
            
        }
        
        /**
         * 完成
         * 
         * @param response
         */
        public abstract void onDownComplete(String response);

        /**
         * 发生异常
         * 
         * @param e
         */
        public abstract void onDownException(RequestException e);
        
    }

    /**
     * 异步发送请求操作, 异常通过 requestListener 回调
     * 
     * @param httpParamList
     *            请求参数
     * @param httpURL
     *            请求地址
     * 
     * @param requestListener
     *            更新UI的回调
     * 
     */
    public static void doAsyncRequest(final List<NameValuePair> httpParamList, final String httpURL,
            final String httpMethod, final RequestListener requestListener) {
        // 请求带回调，简洁简单
        final long requestId = createRequestId();
        
        // onStart runs here on the caller's thread, before the worker exists, so the id is known
        // before any result can arrive.
        if (requestListener != null) {
            requestListener.onStart(requestId);
        }
        
        // The listener's onComplete or onException runs on this new worker thread, not the UI
        // thread, so a listener that updates views has to switch threads itself. No block check
        // happens here; a blocked request completes with "".
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = doRequest(requestId, httpParamList, httpURL, httpMethod);
                    if (requestListener != null) {
                        requestListener.onComplete(response);
                    }
                } catch (RequestException e) {
                    if (requestListener != null) {
                        requestListener.onException(e);
                    }
                }
            }
        }.start();

    }
    
    
    /**
     * Moves a listener of either type, hence Object, together with a response or an exception from
     * a worker thread to the Handler thread.
     */
    private static class CallBackBean {
        private Object mRequestListener;

        private String mResponse;

        private RequestException mRequestException;

        public CallBackBean(Object requestListener, String response,
                RequestException requestException) {
            super();
            this.mRequestListener = requestListener;
            this.mResponse = response;
            this.mRequestException = requestException;
        }

    }
    
    /**
     * Chooses the callback from the listener's type and msg.what; a null listener, or one of
     * neither type, is ignored without any call.
     */
    private static class CallBackHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            
            if (msg.obj instanceof CallBackBean) {
                CallBackBean callBackBean = (CallBackBean) msg.obj;
                if (callBackBean.mRequestListener != null) {
                    if (msg.what == COMPLETE) {
                        if (callBackBean.mRequestListener instanceof RequestListener) {
                            RequestListener listener = (RequestListener) callBackBean.mRequestListener;
                            listener.onComplete(callBackBean.mResponse);
                        } else if (callBackBean.mRequestListener instanceof FileDownListener) {
                            FileDownListener listener = (FileDownListener) callBackBean.mRequestListener;
                            listener.onDownComplete(callBackBean.mResponse);
                        }
                    } else {
                        if (callBackBean.mRequestListener instanceof RequestListener) {
                            RequestListener listener = (RequestListener) callBackBean.mRequestListener;
                            listener.onException(callBackBean.mRequestException);
                        } else if (callBackBean.mRequestListener instanceof FileDownListener) {
                            FileDownListener listener = (FileDownListener) callBackBean.mRequestListener;
                            listener.onDownException(callBackBean.mRequestException);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Created lazily with Handler's no-argument constructor, which binds to the Looper of the
     * thread that creates it. That first creating thread therefore runs every later
     * Handler-delivered callback from all of the methods here, and it needs a Looper.
     */
    private static Handler mCallBackHandler;

    /**
     * 异步发送请求操作, 结果通过 Handler 回调
     * 
     * @param httpParamList
     *            请求参数
     * @param httpURL
     *            请求地址
     * 
     * @param requestListener
     *            更新UI的回调
     * 
     */
    public static void doAsyncRequestWithHandlder(final List<NameValuePair> httpParamList,
            final String httpURL, final String httpMethod, final RequestListener requestListener) {
        
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        // 请求带回调，简洁简单
        final long requestId = createRequestId();
        
        if (requestListener != null) {
            requestListener.onStart(requestId);
        }
        
        // The worker posts the result instead of calling the listener itself, so onComplete and
        // onException run on mCallBackHandler's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = doRequest(requestId, httpParamList, httpURL, httpMethod);

                    Message msg = new Message();
                    msg.what = COMPLETE;
                    msg.obj = new CallBackBean(requestListener, response, null);
                    mCallBackHandler.sendMessage(msg);
                } catch (RequestException e) {
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = new CallBackBean(requestListener, null, e);
                    mCallBackHandler.sendMessage(msg);
                }
            }
        }.start();
    }
    
    /**
     * 异步发送请求操作, 结果通过 Handler 回调, activity 已结束时不回调
     * 
     * @param httpParamList
     *            请求参数
     * @param httpURL
     *            请求地址
     * 
     * @param requestListener
     *            更新UI的回调
     * 
     */
    public static void doAsyncRequestWithHandlder(final Activity activity, final List<NameValuePair> httpParamList,
            final String httpURL, final String httpMethod, final RequestListener requestListener) {
        
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        // 请求带回调，简洁简单
        final long requestId = createRequestId();
        
        if (requestListener != null) {
            requestListener.onStart(requestId);
        }
        
        new Thread() {
            @Override
            public void run() {
                try {
                    String response = doRequest(requestId, httpParamList, httpURL, httpMethod);
                    
                    // The request still runs to the end; only delivery is skipped. A null activity
                    // therefore means the listener gets onStart and then nothing more.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    
                    Message msg = new Message();
                    msg.what = COMPLETE;
                    msg.obj = new CallBackBean(requestListener, response, null);
                    mCallBackHandler.sendMessage(msg);
                    
                } catch (RequestException e) {
                    
                    // The same finishing check guards errors, so a closed screen receives neither
                    // outcome.
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = new CallBackBean(requestListener, null, e);
                    mCallBackHandler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * Mutable paging record kept by list screens between requests; apart from its constructors,
     * none of the code here reads or writes its fields.
     */
    public static class RequestState {
        public int type;// 类型

        public String tag_id; // 频道ID
        public String reqeustURL; // 当前请求的地址

        public String trace; // 跳转页面需要的trace
        public String response; // 服务器的响应

        public boolean isFistTime = true; // 第一次请求
        public boolean isBottom; // 是否到了底部
        public boolean alive = true; // 如果改界面已死亡，那么异步回调不用处理响应，释放引用
        public boolean isRequestServer; // 上拉刷新，由于请求服务器无果，scrollview下次执行到底部时不要进行刷新操作
        public boolean isRefresh; // 是否是上拉刷新

        public int page; // 下一次应该请求的页
        public int last_page; // 上一次请求的页
        public int last_offset; // 上一页记录的偏移量
        public int offset; // 下一页开始的偏移量
        public int count; // 数据少的时候再刷一次

        public RequestState(int type, String url){
            this.type = type;
            this.reqeustURL = url;
        }

        public RequestState(String url){
            this.reqeustURL = url;
        }
        
        public RequestState() {
        
        }
    }

    public static void doFileUploadRequest(final List<NameValuePair> httpParamList,
            final String imgPath, final String httpURL, final RequestListener requestListener) {
        
        // When requests are blocked, this returns before onStart, so the listener gets no callback
        // at all.
        if (BaseAPI.getInstance().isBlockRequest()) {
            return;
        }
        
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        final long requestId = createRequestId();
        
        if (requestListener != null) {
            requestListener.onStart(requestId);
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = "";

                    HttpApi httpApi = new HttpApiImpl();
                    HttpPost httpPost = httpApi.createHttpPost(StringUtils.getAbsoluteUrl(httpURL),
                            httpParamList);
                    // Registered before the image work, so an abortRequest at any later point
                    // removes the id, and the catch below then drops the resulting failure without
                    // a callback.
                    mRequestQueue.put(requestId, httpPost);

                    // The compressed and rotated bitmap is turned into bytes and recycled right
                    // away, so its pixel memory is released before the upload starts.
                    Bitmap bitmap = SDCardUtils.compressRotateBitmap(imgPath);
                    byte[] bytes = SDCardUtils.bitmapToBytes(bitmap);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    // setEntity replaces any body createHttpPost may have set, so the multipart
                    // form built from the same list is what gets sent.
                    HttpEntity httpEntity = buildUploadEntity(httpParamList, bytes);
                    httpPost.setEntity(httpEntity);

                    HttpResponse httpResponse = httpApi.excuteHttpPost(httpPost);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    
                    // When the interceptor claims the response, run ends without posting, so the
                    // listener sees onStart but neither onComplete nor onException; finally still
                    // clears the id.
                    if (BaseAPI.getInstance().interceptResponse(code, response)) {
                        return;
                    }
                    
                    Debug.error("magic:doFileUploadRequest code", code + "");

                    // The error bean holds the body both as its response and inside the exception,
                    // but the handler hands only the exception to onException.
                    if (code == HttpStatus.SC_OK) {
                        Message msg = new Message();
                        msg.what = COMPLETE;
                        msg.obj = new CallBackBean(requestListener, response, null);
                        mCallBackHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(requestListener, response, new RequestException(
                                response, code));
                        mCallBackHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mRequestQueue.containsKey(requestId)) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(requestListener, null, new RequestException(e));
                        mCallBackHandler.sendMessage(msg);
                    }
                } finally {
                    mRequestQueue.remove(requestId);
                }

            }
        }).start();

    }

    /**
     * Same flow as the path-based upload, but the caller supplies the attachment bytes, so there
     * is no bitmap step; a null array sends the form fields alone.
     */
    public static void doFileUploadRequest(final List<NameValuePair> httpParamList,
            final byte[] imgPath, final String httpURL, final RequestListener requestListener) {
        
        if (BaseAPI.getInstance().isBlockRequest()) {
            return;
        }
        
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        final long requestId = createRequestId();
        
        if (requestListener != null) {
            requestListener.onStart(requestId);
        }

        new Thread() {
            @Override
            public void run() {
                try {
                    String response = "";

                    HttpApi httpApi = new HttpApiImpl();
                    HttpPost httpPost = httpApi.createHttpPost(StringUtils.getAbsoluteUrl(httpURL),
                            httpParamList);
                    mRequestQueue.put(requestId, httpPost);

                    HttpEntity httpEntity = buildUploadEntity(httpParamList, imgPath);
                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = httpApi.excuteHttpPost(httpPost);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    
                    response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    
                    if (BaseAPI.getInstance().interceptResponse(code, response)) {
                        return;
                    }
                    
                    Debug.error("magic:doFileUploadRequest code", code + "");
                    if (code == HttpStatus.SC_OK) {
                        Message msg = new Message();
                        msg.what = COMPLETE;
                        msg.obj = new CallBackBean(requestListener, response, null);
                        mCallBackHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(requestListener, response, new RequestException(
                                response, code));
                        mCallBackHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mRequestQueue.containsKey(requestId)) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(requestListener, null, new RequestException(e));
                        mCallBackHandler.sendMessage(msg);
                    }
                } finally {
                    mRequestQueue.remove(requestId);
                }
            }
        }.start();

    }
    
    /**
     * Path-based upload that reports progress through CountingMultipartEntity. This variant makes
     * no interceptResponse call, so every status reaches the listener: 200 as onComplete, anything
     * else as onException.
     */
    public static void doFileUploadRequest(final List<NameValuePair> httpParamList,
            final String imgPath, final String httpURL,
            final CountingMultipartEntity.ProgressListener mProgressListener,
            final RequestListener mRequestListener) {
        if (BaseAPI.getInstance().isBlockRequest()) {
            return;
        }
        
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        final long requestId = createRequestId();
        
        if (mRequestListener != null) {
            mRequestListener.onStart(requestId);
        }
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String response = "";

                    HttpApi httpApi = new HttpApiImpl();
                    HttpPost httpPost = httpApi.createHttpPost(StringUtils.getAbsoluteUrl(httpURL),
                            httpParamList);
                    mRequestQueue.put(requestId, httpPost);

                    Bitmap bitmap = SDCardUtils.compressRotateBitmap(imgPath);
                    byte[] bytes = SDCardUtils.bitmapToBytes(bitmap);
                    if (!bitmap.isRecycled()) {
                        bitmap.recycle();
                    }
                    HttpEntity httpEntity = buildUploadEntity(httpParamList, bytes, mProgressListener);

                    httpPost.setEntity(httpEntity);
                    HttpResponse httpResponse = httpApi.excuteHttpPost(httpPost);
                    int code = httpResponse.getStatusLine().getStatusCode();
                    response = EntityUtils.toString(httpResponse.getEntity(), HTTP.UTF_8);
                    
                    Debug.error("magic:doFileUploadRequest code", code + "");
                    if (code == HttpStatus.SC_OK) {
                        Message msg = new Message();
                        msg.what = COMPLETE;
                        msg.obj = new CallBackBean(mRequestListener, response, null);
                        mCallBackHandler.sendMessage(msg);
                    } else {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(mRequestListener, response,
                                new RequestException(response, code));
                        mCallBackHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mRequestQueue.containsKey(requestId)) {
                        Message msg = new Message();
                        msg.what = ERROR;
                        msg.obj = new CallBackBean(mRequestListener, null,
                                new RequestException(e));
                        mCallBackHandler.sendMessage(msg);
                    }
                } finally {
                    mRequestQueue.remove(requestId);
                }

            }
        }).start();
        
    }

    /**
     * Only pairs with a non-empty name and value become text parts, in list order, and null pairs
     * are skipped. Example: [a=1, b="", null, c=3] yields parts a and c. The attachment, when
     * present, is added last as part "attach[]" with the file name "attach[]".
     */
    private static HttpEntity buildUploadEntity(List<NameValuePair> httpParamList, byte[] attachBuff) {
        MultipartEntity mulentity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        for (int i = 0; i < httpParamList.size(); i++) {
            NameValuePair httpParam = httpParamList.get(i);
            if (httpParam != null) {
                try {
                    if (!TextUtils.isEmpty(httpParam.getName())
                            && !TextUtils.isEmpty(httpParam.getValue())) {
                        
                        // A value whose encoding is rejected is logged and its part
                        // omitted, while the rest of the form still goes out.
                        StringBody body = new StringBody(httpParam.getValue(), Charset.forName(HTTP.UTF_8));
                        mulentity.addPart(httpParam.getName(), body);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (attachBuff != null) {
            ByteArrayBody fileBody = new ByteArrayBody(attachBuff, "attach[]");
            mulentity.addPart("attach[]", fileBody);
        }

        return mulentity;
    }

    /**
     * Builds the same form layout as the overload above but on a CountingMultipartEntity given the
     * progress listener; the two must change together to keep uploads alike.
     */
    private static HttpEntity buildUploadEntity(List<NameValuePair> httpParamList, byte[] attachBuff,
            CountingMultipartEntity.ProgressListener mProgressListener) {
        CountingMultipartEntity mulentity = new CountingMultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, mProgressListener);

        for (int i = 0; i < httpParamList.size(); i++) {
            NameValuePair httpParam = httpParamList.get(i);
            if (httpParam != null) {
                try {
                    if (!TextUtils.isEmpty(httpParam.getName())
                            && !TextUtils.isEmpty(httpParam.getValue())) {
                        StringBody body = new StringBody(httpParam.getValue(), Charset.forName(HTTP.UTF_8));
                        mulentity.addPart(httpParam.getName(), body);
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }

        if (attachBuff != null) {
            ByteArrayBody fileBody = new ByteArrayBody(attachBuff, "attach[]");
            mulentity.addPart("attach[]", fileBody);
        }

        return mulentity;
    }

    /**
     * 同步下载文件操作, 可能抛出 RequestException 异常
     * 
     * @param httpURL
     *            请求地址
     * @param folderPath
     *            保存目录
     * @param fileName
     *            保存文件名
     * 
     */
    public static void doFileDown(long requestId, String httpURL, String folderPath, String fileName)
            throws RequestException {
        
        // When requests are blocked, this returns normally without downloading; the wrappers then
        // report completion only if the target file already exists.
        if (BaseAPI.getInstance().isBlockRequest()) {
            return;
        }

        HttpApi httpApi = new HttpApiImpl();
        // Missing folders are created together with their parents before the file paths are built.
        File fileStorage = new File(folderPath);
        if (!fileStorage.exists()) {
            fileStorage.mkdirs();
        }
        File desFile = new File(fileStorage, fileName);
        // An existing file with this name counts as already downloaded: no request is made, and
        // the wrappers report its path.
        if (!desFile.exists()) {
            // The body is written to a temp file named after elapsedRealtime in milliseconds, for
            // example "123456.tmp", and renamed only after the full write, so a partial download
            // never appears under fileName.
            File tmpFile = new File(folderPath, SystemClock.elapsedRealtime() + ".tmp");
            try {
                List<NameValuePair> httpParamList = new ArrayList<NameValuePair>();
                // Unlike text requests, the URL is used as given, without getAbsoluteUrl, and no
                // parameters are sent.
                HttpGet httpGet = httpApi.createHttpGet(httpURL, httpParamList);
                mRequestQueue.put(requestId, httpGet);

                HttpResponse httpResponse = httpApi.excuteHttpGet(httpGet);

                int code = httpResponse.getStatusLine().getStatusCode();
                HttpEntity entity = httpResponse.getEntity();

                // The RequestException thrown here is caught by the catch(Exception) below and
                // rethrown wrapped. Trace: a 404 gives RequestException(body, 404), and the caller
                // receives RequestException(cause) with getStatusCode() -1, getResponse() null and
                // the 404 exception as its cause.
                if (code != HttpStatus.SC_OK) {
                    if (tmpFile.exists()) {
                        tmpFile.delete();
                    }
                    String response = EntityUtils.toString(entity, HTTP.UTF_8);

                    throw new RequestException(response, code);

                } else {
                    FileOutputStream fos = new FileOutputStream(tmpFile);
                    entity.writeTo(fos);
                    fos.flush();
                    fos.close();

                    // Once renamed, the file exists under fileName, which is the only success
                    // signal the wrappers check.
                    tmpFile.renameTo(desFile);
                }
            } catch (Exception e) {

                if (tmpFile.exists()) {
                    tmpFile.delete();
                }

                e.printStackTrace();
                // If abortRequest already removed the id, the failure is swallowed and the method
                // returns normally with no file, so the wrappers make no callback at all.
                if (mRequestQueue.containsKey(requestId)) {
                    throw new RequestException(e);
                }
            } finally {
                mRequestQueue.remove(requestId);
            }
        }
    }

    /**
     * 同步下载文件, 结果通过 fileDownListener 回调
     * 
     * @param httpURL
     *            请求地址
     * 
     * @param fileDownListener
     *            更新UI的回调
     * 
     */
    public static void doFileDown(String httpURL, String folderPath, String fileName,
            FileDownListener fileDownListener) {
        // Runs entirely on the caller's thread. onDownComplete fires only if the file exists after
        // the call, so a blocked or aborted download whose file is absent gets onStart and then
        // nothing else.
        final long requestId = createRequestId();
        if (fileDownListener != null) {
            fileDownListener.onStart(requestId);
        }
        try {
            Request.doFileDown(requestId, httpURL, folderPath, fileName);

            File desFile = new File(folderPath, fileName);
            if (desFile.exists()) {
                String resultString = desFile.getAbsolutePath();
                if (fileDownListener != null) {
                    fileDownListener.onDownComplete(resultString);
                }
            }
        } catch (RequestException e) {
            e.printStackTrace();
            if (fileDownListener != null) {
                fileDownListener.onDownException(e);
            }
        }
    }

    /**
     * 异步下载文件, 回调函数运行在子线程
     * 
     * @param httpURL
     *            请求地址
     * 
     * @param fileDownListener
     *            更新UI的回调
     * 
     */
    public static void doAsyncFileDown(final String httpURL, final String folderPath,
            final String fileName, final FileDownListener fileDownListener) {

        final long requestId = createRequestId();
        
        if (fileDownListener != null) {
            fileDownListener.onStart(requestId);
        }
        
        // 请求带回调，简洁简单
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Same existence check as the synchronous wrapper, but both callbacks run on
                    // this worker thread.
                    Request.doFileDown(requestId, httpURL, folderPath, fileName);

                    File desFile = new File(folderPath, fileName);
                    if (desFile.exists()) {
                        String resultString = desFile.getAbsolutePath();
                        if (fileDownListener != null) {
                            fileDownListener.onDownComplete(resultString);
                        }
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                    if (fileDownListener != null) {
                        fileDownListener.onDownException(e);
                    }
                }
            }
        }).start();
    }

    /**
     * 异步下载文件, 回调函数通过 Handler 运行在创建 Handler 的线程
     * 
     * @param httpURL
     *            请求地址
     * 
     * @param fileDownListener
     *            更新UI的回调
     * 
     */
    public static void doAsyncFileDownWithHandler(final String httpURL,
            final String folderPath, final String fileName,
            final FileDownListener fileDownListener) {
        
        // Each RequestException that doFileDown lets out is built from a cause, so the
        // e.getResponse() posted on error here is null.
        if (mCallBackHandler == null) {
            mCallBackHandler = new CallBackHandler();
        }

        final long requestId = createRequestId();
        
        if (fileDownListener != null) {
            fileDownListener.onStart(requestId);
        }
        
        // 请求带回调，简洁简单
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Request.doFileDown(requestId, httpURL, folderPath, fileName);

                    File desFile = new File(folderPath, fileName);
                    if (desFile.exists()) {
                        String resultString = desFile.getAbsolutePath();
                        Message msg = new Message();
                        msg.what = COMPLETE;
                        msg.obj = new CallBackBean(fileDownListener, resultString, null);
                        mCallBackHandler.sendMessage(msg);
                    }
                } catch (RequestException e) {
                    e.printStackTrace();
                    Message msg = new Message();
                    msg.what = ERROR;
                    msg.obj = new CallBackBean(fileDownListener, e.getResponse(), e);
                    mCallBackHandler.sendMessage(msg);
                    
                }
            }
        }).start();
    }

    /**
     * A null context falls back to the application instance. Returns true only when an active
     * network exists, reports itself connected, and is in state CONNECTED. The shared toast is
     * shown on a false result only when openToast is set.
     */
    public static boolean isNetworkAvailable(Context context, boolean openToast) {
        if (context == null) {
            context = ValnorixApplication.getInstance();
        }
        if (mToast == null) {
            // Built from the application context so the toast holds no Activity; it is created on
            // the first call even when openToast is false.
            mToast = CustomToast.makeText(context.getApplicationContext(),
                    R.string.sync_server_fail,
                    2000);
        }
        
        boolean ret = false;
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo networkinfo = connectivity.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnected()) {
                if (networkinfo.getState() == NetworkInfo.State.CONNECTED) {
                    ret = true;
                }
            }
        }
        
        if (!ret && openToast) {
            mToast.show();
        }
        
        return ret;
    }

}
